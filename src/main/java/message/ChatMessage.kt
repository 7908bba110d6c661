/*
 * Abstract base for the chat message kinds below, holding the sender profile data, peer, timestamp
 * and delivery state they share. Messages enter through three paths: a database row, an incoming
 * stanza, or a message built locally from profile data. fromCursor picks the subclass from the
 * stored JSON "type", and fromPacket picks it from the runtime class of the "smax" extension.
 * toJson and toMessage are overridden by each subclass, which calls the base version first and
 * then adds its own keys or extension, so the stored JSON round-trips through the cursor
 * constructors.
 */
package message

import android.content.Context
import android.database.Cursor
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.smackx.smax.AudioMessagePacketExtension
import mobi.zalmerix.smax.smackx.smax.FeeligoMessagePacketExtension
import mobi.zalmerix.smax.smackx.smax.GeoMessagePacketExtension
import mobi.zalmerix.smax.smackx.smax.ImageMessagePacketExtension
import mobi.zalmerix.smax.smackx.smax.PrivateAccessMessagePacketExtension
import mobi.zalmerix.smax.smackx.smax.SmaxInfoPacketExtension
import mobi.zalmerix.smax.smackx.smax.VideoCallMessagePacketExtension
import mobi.zalmerix.smax.smackx.smax.VideoMessagePacketExtension
import app.safety.DimensionUtils
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smackx.delay.packet.DelayInformation
import org.json.JSONException
import org.json.JSONObject
import org.jxmpp.jid.impl.JidCreate
import org.jxmpp.stringprep.XmppStringprepException

abstract class ChatMessage {
    var stanzaId = ""
    var pseudo: String? = ""
    var age = -1
    var peerId: String? = null
    var timestamp: Long = 0
    var isSent = false
    var isDelayed = false
        private set
    var status = 0
    var isCertified = false
        private set
    var isLiked = false
        private set
    var displayedTs = 0L
        private set
    var rowId = 0L
        private set
    /**
     * Computed during base construction by calling the overridden toJson before any subclass field
     * is set, so only the constant "type" string an override writes matters here; a class that
     * writes none gets "text".
     */
    val type: String = toJson().optString("type", "text")

    /**
     * Parsed JSON of the stored row, set only by the cursor constructor, where subclasses read
     * their own fields from it; it stays null for messages built from stanzas or profiles.
     */
    protected var content: JSONObject? = null

    /**
     * If profile is null, pseudo stays "", age stays -1, and isCertified and isLiked stay false
     * even when liked is true.
     */
    constructor(peerId: String?, liked: Boolean, profile: Profile?) {
        this.peerId = peerId
        if (profile != null) {
            pseudo = profile.username
            isCertified = profile.isCertified
            age = profile.age
            isLiked = liked
        }
    }

    /**
     * Same as above, except certification is forced on whenever forceCertified is true.
     */
    constructor(peerId: String?, liked: Boolean, profile: Profile?, forceCertified: Boolean) {
        this.peerId = peerId
        if (null != profile) {
            pseudo = profile.username
            isCertified = profile.isCertified || forceCertified
            age = profile.age
            isLiked = liked
        }
    }

    /**
     * Absent sender keys in content default to not certified, age -1 and liked; stanzaId is the
     * row id as a string.
     */
    constructor(c: Cursor) {
        content = JSONObject(c.getString(c.getColumnIndex("content")))
        rowId = c.getLong(c.getColumnIndex("_id"))
        stanzaId = c.getLong(c.getColumnIndex("_id")).toString()
        peerId = c.getString(c.getColumnIndex("with_pid"))
        val ts = c.getLong(c.getColumnIndex("ts"))
        // timestamps small enough to be in seconds are converted to milliseconds
        timestamp = if (ts < Int.MAX_VALUE) ts * 1000L else ts
        isSent = c.getInt(c.getColumnIndex("sent")) == 1
        status = c.getInt(c.getColumnIndex("delivered"))
        isCertified = content!!.optBoolean("certified", false)
        age = content!!.optInt("age", -1)
        isLiked = content!!.optBoolean("liked", true)
        // the display time is only stored for status 4
        if (status == 4) {
            displayedTs = c.getLong(c.getColumnIndex("displayed_ts"))
        }
    }


    //constructor used when receiving a message
    constructor(packet: Message, ownLocalpart: String?, fallbackTimestamp: Long) {
        // A stanza with no sender, or whose sender local part equals ours, is one we sent: the
        // peer is the recipient and status becomes 2. Otherwise the peer is the sender and status
        // becomes 1.
        if (packet.from == null || packet.from.localpartOrNull.toString() == ownLocalpart) {
            this.peerId = packet.to.localpartOrNull.intern()
            isSent = true
            status = 2
        } else {
            this.peerId = packet.from.localpartOrNull.intern()
            isSent = false
            status = 1
        }

        stanzaId = packet.stanzaId
        // Sender profile data comes only from this extension; without it pseudo stays "" and age
        // stays -1.
        val smaxInfoElement = packet.getExtension(SmaxInfoPacketExtension::class.java)
        if (smaxInfoElement != null) {
            pseudo = smaxInfoElement.pseudo
            isCertified = smaxInfoElement.isFromCertified
            isLiked = smaxInfoElement.liked()
            age = smaxInfoElement.age
        }

        // A delayed-delivery stamp, when present, gives the original send time and overrides
        // fallbackTimestamp.
        val delay = packet.getExtension<DelayInformation>("delay", "urn:xmpp:delay")
        if (delay != null) {
            isDelayed = true
            timestamp = delay.stamp.time
        } else {
            timestamp = fallbackTimestamp
        }
    }

    companion object {
        @Throws(JSONException::class)
        fun fromCursor(c: Cursor): ChatMessage {
            val strContent = c.getString(c.getColumnIndex("content"))
            when (JSONObject(strContent)["type"]) {
                "map" -> return GeoMessage(c)
                "photo" -> return ImageMessage(c)
                "video" -> return ChatMessageVideo(c)
                "video_call" -> return ChatMessageVideoCall(c)
                "audio" -> return AudioMessage(c)
                "ask_access_private" -> return PrivateAccessMessage(c)
                "feeligo" -> return FeeligoMessage(c)
            }
            return ChatMessageSticker(c)
        }

        /**
         * A stanza without a "smax" extension, or with an extension class not listed, becomes a
         * ChatMessageSticker.
         */
        fun fromPacket(packet: Message, ownLocalpart: String?, fallbackTimestamp: Long): ChatMessage {
            val extension = packet.getExtension("smax")
            return when (extension) {
                is GeoMessagePacketExtension -> GeoMessage(packet, extension, ownLocalpart, fallbackTimestamp)
                is ImageMessagePacketExtension -> ImageMessage(packet, extension, ownLocalpart, fallbackTimestamp)
                is VideoMessagePacketExtension -> ChatMessageVideo(packet, extension, ownLocalpart, fallbackTimestamp)
                is VideoCallMessagePacketExtension -> ChatMessageVideoCall(packet, extension, ownLocalpart, fallbackTimestamp)
                is AudioMessagePacketExtension -> AudioMessage(packet, extension, ownLocalpart, fallbackTimestamp)
                is PrivateAccessMessagePacketExtension -> PrivateAccessMessage(packet, extension, ownLocalpart, fallbackTimestamp)
                is FeeligoMessagePacketExtension -> FeeligoMessage(packet, extension, ownLocalpart, fallbackTimestamp)
                // for other cases (Sticker, text...)
                else -> ChatMessageSticker(packet, ownLocalpart, fallbackTimestamp)
            }
        }
    }

    /**
     * Writes only the sender flags; subclasses add their payload and "type" on top, and the cursor
     * constructor reads these three keys back.
     */
    open fun toJson(): JSONObject {
        val json = JSONObject()
        try {
            json.put("certified", isCertified)
            json.put("age", age)
            json.put("liked", isLiked)
        } catch (e: JSONException) {
            App.logException(e)
        }
        return json
    }

    /**
     * Builds a short summary by checking the concrete class in order. Sticker and private-access
     * text is cut to its first 50 characters: a 120-character text yields 50, and a 50-character
     * text is unchanged. Audio shows its formatted duration, and any class not listed yields an
     * empty string.
     */
    fun getPreviewText(appContext: Context): String {
        var text = ""
        if (this is ChatMessageSticker) {
            text = this.text!!
            if (text.length >= 50) {
                text = text.substring(0, 50)
            }
        } else if (this is GeoMessage) {
            text = appContext.getString(R.string.message_quote_geoloc)
        } else if (this is ImageMessage) {
            text = appContext.getString(R.string.message_quote_image)
        } else if (this is AudioMessage) {
            text = DimensionUtils.formatDuration(this.duration)
        } else if (this is FeeligoMessage) {
            text = appContext.getString(R.string.message_quote_sticker)
        } else if (this is ChatMessageVideo) {
            text = appContext.getString(R.string.message_quote_video)
        } else if (this is ChatMessageVideoCall) {
            // Only the "end" and "missed" events get their own wording; every other event reuses
            // the video quote text.
            text = if (this.event == "end") {
                appContext.getString(R.string.video_call_ended)
            } else if (this.event == "missed") {
                appContext.getString(R.string.video_call_missed)
            } else {
                appContext.getString(R.string.message_quote_video)
            }
        } else if (this is PrivateAccessMessage) {
            text = if (this.event == PrivateAccessMessage.EVENT_ASK) {
                appContext.getString(R.string.chat_message_ask_private_picture_access)
            } else if (this.event == PrivateAccessMessage.EVENT_GRANT) {
                appContext.getString(R.string.chat_message_grant_private_picture_access)
            } else if (this.event == PrivateAccessMessage.EVENT_REVOKE) {
                appContext.getString(R.string.chat_message_revoke_private_picture_access)
            } else {
                ""
            }
            if (text.length >= 50) {
                text = text.substring(0, 50)
            }
        }
        return text
    }

    @Throws(XmppStringprepException::class)
    open fun toMessage(host: String, context: Context?): Message {
        // Addresses the bare JID peerId@host, so peerId p and host h give p@h. The profile
        // extension is attached only when pseudo is non-null, which holds by default since pseudo
        // starts as "".
        val message = Message(JidCreate.bareFrom("$peerId@$host"), Message.Type.chat)
        if (pseudo != null) {
            message.addExtension(SmaxInfoPacketExtension(pseudo, isCertified, isLiked, age))
        }
        return message
    }
}
