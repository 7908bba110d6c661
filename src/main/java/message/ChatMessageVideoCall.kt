/*
 * Models a video-call event message: an event string such as "missed" or "end", plus a duration.
 * The same pair moves between the JSON content, a stored cursor row and a
 * VideoCallMessagePacketExtension. When sending with a context, known events get localized body
 * text. The event and duration always go along in the extension.
 */
package message

import android.content.Context
import android.database.Cursor

import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.smackx.smax.VideoCallMessagePacketExtension

import org.jivesoftware.smack.packet.Message
import org.json.JSONException
import org.json.JSONObject

class ChatMessageVideoCall : ChatMessage {
    val event: String?
    var duration = -1
        private set

    constructor(peerId: String, outgoing: Boolean, profile: Profile?, event: String?, duration: Int) : super(peerId, outgoing, profile) {
        this.event = event
        this.duration = duration
    }

    constructor(packet: Message, pExt: VideoCallMessagePacketExtension, peerId: String?, timestamp: Long) : super(packet, peerId, timestamp) {
        // The parent constructor has already read the packet, and the body is then replaced with
        // the event.
        packet.body = pExt.event
        event = pExt.event
        duration = pExt.duration
    }

    override fun toJson(): JSONObject {
        return super.toJson().apply {
            try {
                put("type", "video_call")
                put("event", event)
                put("duration", duration)
            } catch (e: JSONException) {
                App.logException(e)
            }
        }
    }

    override fun toMessage(peerId: String, context: Context?): Message {
        return super.toMessage(peerId, context).apply {
            // Only "missed" and "end" get localized text. Any other event keeps the body the
            // parent call produced.
            if (context != null) {
                if (event == "missed") {
                    body = context.getString(R.string.video_call_missed)
                } else if (event == "end") {
                    body = context.getString(R.string.video_call_ended)
                }
            } else {
                // With no context, the raw event string is used as the body.
                body = event
            }
            addExtension(VideoCallMessagePacketExtension(event, duration))
        }
    }

    constructor(c: Cursor) : super(c) {
        // getString throws if "event" is absent, while duration is read only when its key exists.
        event = content?.getString("event")
        content?.let { if(it.has("duration")) duration = it.getInt("duration") }
    }
}
