/*
 * Gson payload for one metric: a device, a numeric value and a network string. The companion names
 * metric types for banner, interstitial and overlay delays.
 */
package mobi.zalmerix.smax.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MetricData(
    @field:Expose @field:SerializedName("device") private val device: Device, @Expose @SerializedName(
        "value"
    ) private val value: Long, @field:Expose @field:SerializedName("network") private val network: String
) {

    companion object {
        const val TYPE_DELAY_BANNER = "delay_banner"
        const val TYPE_DELAY_INTERSTITIAL = "delay_interstitial"

        const val TYPE_DELAY_OVERLAY = "delay_overlay"
    }
}
