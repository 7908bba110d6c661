/*
 * State flags of a contest period: enabled, active, started and finished. Each is read from its
 * own snake_case JSON key.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class Period {

    /**
     * All four flags read false when their keys are missing, which also holds for the empty Period
     * that Contest creates.
     */
    @Expose
    @SerializedName("enabled")
    private boolean isEnabled;

    @Expose
    @SerializedName("is_active")
    private boolean isActive;

    @Expose
    @SerializedName("is_finished")
    private boolean isFinished;

    @Expose
    @SerializedName("is_started")
    private boolean isStarted;

    public boolean isActive() {
        return isActive;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public boolean isStarted() {
        return isStarted;
    }

}
