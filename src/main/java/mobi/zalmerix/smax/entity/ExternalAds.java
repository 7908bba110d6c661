/*
 * Single switch, read from the JSON key "enabled", that tells whether external ads are on.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class ExternalAds {

    @Expose
    @SerializedName("enabled")
    private boolean isEnabled;

    public boolean isEnabled() {
        return isEnabled;
    }

}
