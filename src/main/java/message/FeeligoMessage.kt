/*
 * Sticker-tag chat message carrying one tag string. The tag is read from a stored row's JSON or an
 * incoming extension, and toJson writes it back under "tag" with type "feeligo".
 */
package message

import android.content.Context
import android.database.Cursor
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.smackx.smax.FeeligoMessagePacketExtension
import org.jivesoftware.smack.packet.Message
import org.json.JSONException
import org.json.JSONObject

class FeeligoMessage : ChatMessage {
    private var tag: String? = null

    constructor(c: Cursor) : super(c) {
        // getString throws if the stored content has no "tag".
        tag = content!!.getString("tag")
    }

    constructor(message: Message?, pExt: FeeligoMessagePacketExtension, ownLocalpart: String?, fallbackTimestamp: Long) : super(message!!, ownLocalpart, fallbackTimestamp) {
        tag = pExt.tag
    }

    override fun toJson(): JSONObject {
        val json = super.toJson()
        try {
            json.put("tag", tag)
            json.put("type", "feeligo")
        } catch (e: JSONException) {
            App.logException(e)
        }
        return json
    }

    /**
     * With a context, the body is the resource text with the sender pseudo, not the tag,
     * substituted in; without one, the body is the bare tag. Both branches attach the tag
     * extension.
     */
    override fun toMessage(host: String, context: Context?): Message {
        val message = super.toMessage(host, context)
        if (context != null) {
            val feeligoToOutdatedAppWarning = context.resources.getString(R.string.message_feeligo_to_outdated_app_warning)
            val body = String.format(feeligoToOutdatedAppWarning, pseudo)
            message.body = body
        } else {
            message.body = tag
        }
        message.addExtension(FeeligoMessagePacketExtension(tag))

        return message
    }
}
