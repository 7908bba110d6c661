/*
 * Voice-clip chat message that adds an audio id, URL and duration to the shared ChatMessage
 * fields. Each constructor fills those three fields from a different source: a stored database
 * row's JSON content, an incoming XMPP stanza's audio extension, or values supplied locally.
 * toJson writes them back under the same keys the cursor constructor reads. toMessage puts them in
 * an outgoing extension while the stanza body carries only text.
 */
package message

import android.content.Context
import android.database.Cursor
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.smackx.smax.AudioMessagePacketExtension
import org.jivesoftware.smack.packet.Message
import org.json.JSONException
import org.json.JSONObject

class AudioMessage : ChatMessage {
    private var audioId: String? = null
    var audioUrl: String? = null
        private set
    var duration: Long = 0


    /**
     * A missing "_id" in the content JSON throws, while a missing URL becomes an empty string and
     * a missing duration becomes 0. This "_id" is the audio id inside content, not the row id
     * column the base constructor reads.
     */
    constructor(cursor: Cursor?) : super(cursor!!) {
        audioId = content!!.getString("_id")
        audioUrl = content!!.optString("audio_url")
        duration = content!!.optLong("duration")
    }

    constructor(packet: Message, pExt: AudioMessagePacketExtension, ownLocalpart: String?, fallbackTimestamp: Long) : super(packet, ownLocalpart, fallbackTimestamp) {
        packet.body = pExt.audioId
        audioId = pExt.audioId
        audioUrl = pExt.audioUrl
        duration = pExt.duration
    }

    constructor(peerId: String?, liked: Boolean, profile: Profile?,
                audioId: String?, audioUrl: String?, duration: Long) : super(peerId, liked, profile) {
        this.audioId = audioId
        this.audioUrl = audioUrl
        this.duration = duration
    }

    override fun toJson(): JSONObject {
        val json = super.toJson()
        try {
            json.put("type", "audio")
            json.put("_id", audioId)
            json.put("audio_url", audioUrl)
            json.put("duration", duration)
        } catch (e: JSONException) {
            App.logException(e)
        }
        return json
    }

    override fun toMessage(host: String, context: Context?): Message {
        val message = super.toMessage(host, context)
        if (context != null) {
            val audioToOutdatedAppWarning = context.resources.getString(R.string.message_audio_to_outdated_app_warning)
            val body = String.format(audioToOutdatedAppWarning, audioId)
            message.body = body
        } else {
            message.body = audioId
        }
        message.addExtension(AudioMessagePacketExtension(audioId, audioUrl, duration))

        return message
    }
}
