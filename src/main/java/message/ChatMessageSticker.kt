/*
 * Models a chat message whose whole payload is one text string, which can be built from a stored
 * database row, created locally for a peer, or taken from an incoming Smack Message. toJson writes
 * the text into the JSON content that the cursor constructor later reads back, and toMessage sends
 * the same text as the XMPP body.
 */
package message

import android.content.Context
import android.database.Cursor

import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile

import org.jivesoftware.smack.packet.Message
import org.json.JSONException
import org.json.JSONObject
import org.jxmpp.stringprep.XmppStringprepException

class ChatMessageSticker : ChatMessage {
    /**
     * Starts empty; only the cursor and packet constructors fill it.
     */
    var text: String = ""

    constructor(c: Cursor) : super(c) {
        // A missing "text" key yields an empty string; content must be non-null here or the !!
        // throws.
        text = content!!.optString("text", "")
    }
    /**
     * Adds the text to the parent's JSON. A JSONException is logged, and the partly filled object
     * is still returned.
     */
    override fun toJson(): JSONObject {
        return super.toJson().apply {
            try {
                put("text", text)
                put("type", "text")
            } catch (e: JSONException) {
                App.logException(e)
            }
        }
    }
    @Throws(XmppStringprepException::class)
    override fun toMessage(peerId: String, context: Context?): Message {
        // The text travels only as the plain message body, with no extension.
        return super.toMessage(peerId, context).apply { body = text }
    }
    constructor(peerId: String, outgoing: Boolean, profile: Profile?, isLegacy: Boolean) : super(peerId, outgoing, profile, isLegacy)

    constructor(peerId: String, profile: Profile?) : super(peerId, false, profile)

    /**
     * The incoming body becomes the text.
     */
    constructor(packet: Message, peerId: String?, timestamp: Long) : super(packet, peerId, timestamp) {
        text = packet.body
    }
}
