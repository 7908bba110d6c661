/*
 * Holds the ad-capping settings that Gson fills from JSON: a delay before the first ad, a standard
 * delay between ads, and a swipe count. The two delays are in seconds, and each value has a
 * read-only getter.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class AdCapping {


    /**
     * If the JSON has no initial_delay_seconds key, Gson leaves this int at 0. The same holds for
     * the other two fields.
     */
    @Expose
    @SerializedName("initial_delay_seconds")
    private int initialDelaySeconds;

    @Expose
    @SerializedName("standard_delay_seconds")
    private int standardDelaySeconds;

    @Expose
    @SerializedName("swipe_count")
    private int swipeCount;


    public final int getInitialDelaySeconds() {
        return initialDelaySeconds;
    }

    public final int getStandardDelaySeconds() {
        return standardDelaySeconds;
    }

    public final int getSwipeCount() {
        return swipeCount;
    }

}
