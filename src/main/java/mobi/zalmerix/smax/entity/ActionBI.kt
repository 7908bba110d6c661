/*
 * Carries one analytics action event for Gson. The action string is one of the companion names,
 * and assigning device fills the serialized device fields.
 */
package mobi.zalmerix.smax.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ActionBI (
    @Expose var action: String? = null,
    @Expose @SerializedName("profileId") var profileId: String? = null,
    @Expose @SerializedName("is_initiator") var initiator: Boolean? = null,
    @Expose var duration: Int? = null,
    @Expose var satisfied: Boolean? = null,
    @Expose var accepted: Boolean? = null,
    @Expose var callBackButton: Boolean? = null,
    @Expose var deviceId: String? = null,
    @Expose var deviceType: String? = null
) {
    /**
     * Values for the action field, one for each block or video-call event.
     */
    companion object {
        var BLOCK_ADD = "block_add"
        var BLOCK_REMOVE = "block_remove"
        var VIDEO_CALL_INITIATE = "video_call_initiate"
        var VIDEO_CALL_ANSWER = "video_call_answer"
        var VIDEO_CALL_START = "video_call_start"
        var VIDEO_CALL_END = "video_call_end"
        var VIDEO_CALL_RATING = "video_call_rating"
    }
    /**
     * Gson leaves out this transient Device object. Its setter copies uid and type into deviceId
     * and deviceType, and a null device sets both to null.
     */
    @Transient
    var device: Device? = null
        set(device) {
            field = device
            deviceId = device?.uid
            deviceType = device?.type
        }
}
