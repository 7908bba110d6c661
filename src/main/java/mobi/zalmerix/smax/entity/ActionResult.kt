/*
 * Gson model of a server reply to an action between the from and to profiles, with match false by
 * default.
 */
package mobi.zalmerix.smax.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ActionResult(
    @field:Expose @field:SerializedName("_id") val id: String,
    @field:Expose @field:SerializedName("ok") val isOk: Boolean,
    @field:Expose val from: String,
    @field:Expose val to: String,
    @field:Expose @field:SerializedName("match") val isMatch: Boolean = false,
)
