/*
 * Models a video message identified by videoId, along with its status, three URLs and a seen flag.
 * toJson writes these under keys that match the field names, and the cursor constructor reads the
 * same keys back, so a stored row round-trips. When sending, the id travels in a
 * VideoMessagePacketExtension and the body carries readable fallback text. When receiving, the
 * extension's id is copied into the packet body. The non-cursor constructors set only videoId, so
 * the other fields keep their defaults.
 */
package message

import android.content.Context
import android.database.Cursor

import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.smackx.smax.VideoMessagePacketExtension

import org.jivesoftware.smack.packet.Message
import org.json.JSONException
import org.json.JSONObject

class ChatMessageVideo : ChatMessage {
    /**
     * Immutable, so each constructor must assign it exactly once.
     */
    val videoId: String?
    var videoStatus: String? = null
    var videoUrl: String? = null
    var imageUrl: String? = null
    var blurUrl: String? = null
    var seen: Boolean = false

    constructor(c: Cursor) : super(c) {
        // getString throws when "_id" is missing. If content is null, the string fields stay null and
        // the !! on seen throws.
        videoId = content?.getString("_id")
        videoStatus = content?.optString("video_status")
        seen = content?.optBoolean("seen", false)!!
        videoUrl = content?.optString("video_url")
        imageUrl = content?.optString("image_url")
        blurUrl = content?.optString("blur_url")
    }

    /**
     * These key names must stay in step with the ones the cursor constructor reads, or stored
     * fields come back as defaults.
     */
    override fun toJson(): JSONObject {
        return super.toJson().apply {
            try {
                put("type", "video")
                put("_id", videoId)
                put("video_status", videoStatus)
                put("video_url", videoUrl)
                put("image_url", imageUrl)
                put("blur_url", blurUrl)
                put("seen", seen)
            } catch (e: JSONException) {
                App.logException(e)
            }
        }
    }

    override fun toMessage(peerId: String, context: Context?): Message {
        return super.toMessage(peerId, context).apply {
            // Readable body for clients that do not handle the video extension
            if (context != null) {
                // The localized warning is formatted with videoId as its argument.
                this.body =
                    String.format(
                        context.resources.getString(
                            R.string.message_video_to_outdated_app_warning
                        ),
                        videoId
                    )
            } else {
                // With no context, the bare id is used as the body.
                this.body = videoId
            }
            // The extension is added after the body, so the receiver gets both the fallback text
            // and the id.
            this.addExtension(VideoMessagePacketExtension(videoId))
        }
    }

    constructor(peerId: String, outgoing: Boolean, profile: Profile?, videoId: String?)
            : super(peerId, outgoing, profile) {
        this.videoId = videoId
    }

    constructor(packet: Message, pExt: VideoMessagePacketExtension, peerId: String?, timestamp: Long) : super(packet, peerId, timestamp) {
        // This runs after the parent constructor has already processed the packet, then replaces
        // the packet's body with the extension id.
        packet.body = pExt.videoId
        videoId = pExt.videoId
    }
}
