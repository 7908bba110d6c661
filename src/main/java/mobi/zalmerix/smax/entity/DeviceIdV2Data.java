/*
 * Pairs an id with a password for Gson output, writing the id under the JSON key openudid; the
 * constructor sets both public fields.
 */
package mobi.zalmerix.Smax.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceIdV2Data {
    @Expose @SerializedName("openudid") public String deviceIdV2;
    @Expose public String password;

    public DeviceIdV2Data(String deviceIdV2, String password){
        this.deviceIdV2 = deviceIdV2;
        this.password = password;
    }
}
