/*
 * Request payload pairing device data with a jws string that may be null, both exposed to Gson.
 */
package mobi.zalmerix.smax.entity

import com.google.gson.annotations.Expose

class SafetyData(@Expose private val device: Device, @Expose private val jws: String?)
