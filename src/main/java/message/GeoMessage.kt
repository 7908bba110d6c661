/*
 * Location chat message holding a latitude and longitude pair. In JSON it is stored as a nested
 * "mapLocation" object with type "map", and it is sent as a geo URI body plus a coordinate
 * extension. The cursor constructor and toJson use the same nested keys, so stored rows
 * round-trip.
 */
package message

import android.content.Context
import android.database.Cursor
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.smackx.smax.GeoMessagePacketExtension
import org.jivesoftware.smack.packet.Message
import org.json.JSONException
import org.json.JSONObject

class GeoMessage : ChatMessage {
    var latitude = 0.0
    var longitude = 0.0

    constructor(c: Cursor) : super(c) {
        // getJSONObject and getDouble throw if the nested object or either coordinate is missing.
        content!!.getJSONObject("mapLocation").apply {
            latitude = getDouble("latitude")
            longitude = getDouble("longitude")
        }
    }

    constructor(packet: Message, pExt: GeoMessagePacketExtension, ownLocalpart: String?, fallbackTimestamp: Long) : super(packet, ownLocalpart, fallbackTimestamp) {
        packet.body = toGeoUri()
        latitude = pExt.latitude
        longitude = pExt.longitude
    }

    constructor(peerId: String?, liked: Boolean, profile: Profile?, forceCertified: Boolean) : super(peerId, liked, profile, forceCertified)

    override fun toJson(): JSONObject {
        val json = super.toJson()
        try {
            val location = JSONObject()
            location.put("latitude", latitude)
            location.put("longitude", longitude)
            json.put("mapLocation", location)
            json.put("type", "map")
        } catch (e: JSONException) {
            App.logException(e)
        }
        return json
    }

    override fun toMessage(host: String, context: Context?): Message {
        val message = super.toMessage(host, context)
        message.body = toGeoUri()
        message.addExtension(GeoMessagePacketExtension(latitude, longitude))

        return message

    }

    /**
     * Builds a query-style geo URI with a 0,0 anchor: latitude 48.5 and longitude 2.25 give
     * "geo:0,0?q=48.5,2.25". Kotlin's Double formatting is used, so very small magnitudes appear
     * in exponent form such as 1.0E-5.
     */
    fun toGeoUri(): String {
        return "geo:0,0?q=$latitude,$longitude"
    }
}
