/*
 * Holds the thumbnail, normal and video URLs of one portfolio item, read from the JSON keys thumb,
 * normal and video. It travels inside PortfolioItem's parcel through writeToParcel and the Parcel
 * constructor.
 */
package mobi.zalmerix.smax.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PortfolioItemUrls() : Parcelable {

    @Expose
    @SerializedName(value = "thumb")
    var thumbUrl: String? = ""

    @Expose
    @SerializedName(value = "normal")
    var url: String? = ""

    @Expose
    @SerializedName(value = "video")
    var mVideoUrl: String? = ""

    /**
     * The three strings are written in declaration order, and the Parcel constructor reads them
     * back in that same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.thumbUrl)
        parcel.writeString(this.url)
        parcel.writeString(this.mVideoUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        this.thumbUrl = parcel.readString()
        this.url = parcel.readString()
        this.mVideoUrl = parcel.readString()
    }

    companion object CREATOR : Parcelable.Creator<PortfolioItemUrls> {

        override fun createFromParcel(parcel: Parcel): PortfolioItemUrls = PortfolioItemUrls(parcel)

        override fun newArray(size: Int): Array<PortfolioItemUrls?> = arrayOfNulls(size)

    }
}
