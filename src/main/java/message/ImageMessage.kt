/*
 * Photo chat message holding a thumbnail URL and a full-size URL. It is stored as a nested "photo"
 * object with keys "thumb" and "normal" under type "photo", and it is sent with the full URL as
 * body plus an image extension.
 */
package message

import android.content.Context
import android.database.Cursor
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.smackx.smax.ImageMessagePacketExtension
import org.jivesoftware.smack.packet.Message
import org.json.JSONException
import org.json.JSONObject

class ImageMessage : ChatMessage {
    var thumbUrl: String? = null
        private set
    var url: String? = null
        private set

    constructor(c: Cursor) : super(c) {
        // Both URLs are required; getString throws if the "photo" object or either key is missing.
        val p = content!!.getJSONObject("photo")
        thumbUrl = p.getString("thumb")
        url = p.getString("normal")
    }

    constructor(packet: Message, pExt: ImageMessagePacketExtension, ownLocalpart: String?, fallbackTimestamp: Long) : super(packet, ownLocalpart, fallbackTimestamp) {
        packet.body = url
        url = pExt.url
        thumbUrl = pExt.thumbUrl
    }

    constructor(peerId: String?, liked: Boolean, profile: Profile?, thumbUrl: String?, url: String?) : super(peerId, liked, profile) {
        this.thumbUrl = thumbUrl
        this.url = url
    }


    override fun toJson(): JSONObject {
        val json = super.toJson()
        try {
            val photo = JSONObject()
            photo.put("thumb", thumbUrl)
            photo.put("normal", url)
            json.put("photo", photo)
            json.put("type", "photo")
        } catch (e: JSONException) {
            App.logException(e)
        }
        return json
    }

    override fun toMessage(host: String, context: Context?): Message {
        val message = super.toMessage(host, context)
        message.body = url
        // The extension takes the full URL first and the thumbnail second, the reverse of the
        // field order.
        message.addExtension(ImageMessagePacketExtension(url, thumbUrl))
        return message
    }
}
