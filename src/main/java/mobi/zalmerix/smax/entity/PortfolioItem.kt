/*
 * Holds one portfolio media entry, filled from JSON under the Gson field names and passed between
 * Android components as a Parcelable. Whether the entry is a video and whether it can be played
 * come from type and status together. thumbUrl swaps in a local placeholder whenever status is set
 * to anything other than "ok".
 */
package mobi.zalmerix.smax.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import mobi.zalmerix.Smax.R

class PortfolioItem() : Parcelable {

    @Expose
    @SerializedName(value = "type")
    var type: String? = TYPE_PHOTO

    @Expose
    @SerializedName(value = "urls")
    var urls: PortfolioItemUrls = PortfolioItemUrls()

    @Expose
    @SerializedName(value = "_id")
    var id: String? = null

    @Expose
    @SerializedName(value = "public")
    var isPublic: Boolean = false

    @Expose
    var status: String? = null

    fun isVideo(): Boolean {
        // A null type is treated as not a video.
        return type != null && type!! == TYPE_VIDEO
    }

    fun isVideoAvailable(): Boolean {
        // A missing status counts as ready, so only an explicit value other than "ok" makes a
        // video unavailable.
        return isVideo() && (status == null || status!! == "ok")
    }

    /**
     * Status is checked before urls: a status of "processing" gives the placeholder resource URI
     * even when a thumb URL exists, while a null or "ok" status falls through to urls.thumbUrl, or
     * null.
     */
    val thumbUrl: String?
        get() {
            // Media not ready: show a local placeholder image instead
            return if (status != null && status!! != "ok") {
                "android.resource://mobi.zalmerix.Smax/" + R.drawable.img404
            } else if (urls != null && urls!!.thumbUrl != null) {
                urls!!.thumbUrl
            } else null

        }

    /**
     * The write order is the parcel layout: the Parcel constructor must read id, public flag,
     * type, urls and status in exactly this sequence, or every later field lands in the wrong
     * slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // The boolean travels as one byte, 1 or 0, and is decoded on read with != 0.
        parcel.writeByte(if (isPublic) 1.toByte() else 0.toByte())
        parcel.writeString(type)
        parcel.writeParcelable(urls, flags)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        this.id = parcel.readString()
        this.isPublic = parcel.readByte().toInt() != 0
        this.type = parcel.readString()
        // The !! makes unparceling throw if this slot holds null; writeToParcel writes the
        // non-null urls property here.
        this.urls = parcel.readParcelable<PortfolioItemUrls>(PortfolioItemUrls::class.java.classLoader)!!
        this.status = parcel.readString()
    }

    /**
     * The object is named CREATOR so that the Android framework finds it as the Parcelable
     * creator; it also holds the type constants.
     */
    companion object CREATOR : Parcelable.Creator<PortfolioItem> {

        const val TYPE_PHOTO = "photo"
        const val TYPE_VIDEO = "video"

        override fun createFromParcel(parcel: Parcel): PortfolioItem = PortfolioItem(parcel)

        override fun newArray(size: Int): Array<PortfolioItem?> = arrayOfNulls(size)

    }
}
