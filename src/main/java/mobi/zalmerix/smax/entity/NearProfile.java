/*
 * Pairs a Profile with its distance as a double. The JSON keys are "obj" for the profile and "dis"
 * for the distance.
 */
package mobi.zalmerix.smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Project: Smax
 * Package: mobi.zalmerix.smax.entity
 */
public final class NearProfile {

    /**
     * Stays 0.0 when the JSON has no "dis" key.
     */
    @Expose
    @SerializedName("dis")
    private double distance;

    @Expose
    @SerializedName("obj")
    private Profile profile;

    public double getDistance() {
        return distance;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setDistance(final double distance) {
        this.distance = distance;
    }

    public void setProfile(final Profile profile) {
        this.profile = profile;
    }

}
