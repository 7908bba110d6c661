/*
 * Chat message about access to private pictures, holding the shown text and an event string,
 * stored under type "ask_access_private". When sent, the text travels as the stanza body and the
 * event in an extension. On receipt both are read back from the same places, and the cursor
 * constructor reads both from the stored JSON.
 */
package message

import android.content.Context
import android.database.Cursor
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.smackx.smax.PrivateAccessMessagePacketExtension
import org.jivesoftware.smack.packet.Message
import org.json.JSONException
import org.json.JSONObject

class PrivateAccessMessage : ChatMessage {
    var text = ""
    var event: String? = null

    /**
     * Unlike the base receiving constructor, this one requires ownLocalpart to be non-null.
     */
    constructor(packet: Message, pExt: PrivateAccessMessagePacketExtension, ownLocalpart: String?, fallbackTimestamp: Long) : super(packet, ownLocalpart!!, fallbackTimestamp) {
        text = packet.body
        event = pExt.event
    }

    constructor(cursor: Cursor) : super(cursor) {
        text = content!!.getString("text")
        event = content!!.getString("event")
    }

    constructor(peerId: String?, liked: Boolean, profile: Profile?) : super(peerId, liked, profile)
    constructor(peerId: String?, liked: Boolean, profile: Profile?, forceCertified: Boolean) : super(peerId, liked, profile, forceCertified)

    override fun toJson(): JSONObject {
        val json = super.toJson()
        try {
            json.put("text", text)
            json.put("event", event)
            json.put("type", "ask_access_private")
        } catch (e: JSONException) {
            App.logException(e)
        }
        return json
    }

    override fun toMessage(host: String, context: Context?): Message {
        val message = super.toMessage(host, context)
        message.body = text
        message.addExtension(PrivateAccessMessagePacketExtension(event))
        return message
    }

    companion object {
        /**
         * getPreviewText compares event against these three values; any other event previews as an
         * empty string.
         */
        @JvmField
        var EVENT_ASK = "ask"
        @JvmField
        var EVENT_GRANT = "grant"
        @JvmField
        var EVENT_REVOKE = "revoke"
    }
}
