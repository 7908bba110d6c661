/*
 * Carries one timing measurement for Gson output: a Device, a long value and a network name, all
 * set in the constructor. The TYPE_ constants name delay kinds but are not stored in any field of
 * this class.
 */
package mobi.zalmerix.Smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MetricData {
    public static final String TYPE_DELAY_BANNER = "delay_banner";
    public static final String TYPE_DELAY_INTERSTITIAL = "delay_interstitial";
    public static final String TYPE_DELAY_OVERLAY = "delay_overlay";

    @Expose @SerializedName("device") private Device device;
    @Expose @SerializedName("value") private long value;
    @Expose @SerializedName("network") private String network;

    public MetricData(Device device, long value, String network) {
        this.device = device;
        this.value = value;
        this.network = network;
    }
}
