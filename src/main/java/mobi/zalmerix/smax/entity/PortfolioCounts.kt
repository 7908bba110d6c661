/*
 * Counts public and private portfolio items separately for photos and for videos, and adds them
 * up. Each PortfolioCount can be parceled on its own. The photo and video properties can only be
 * replaced inside the class, so outside code changes the counts through the increment methods.
 */
package mobi.zalmerix.smax.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PortfolioCounts() :
    Parcelable {
    @Expose
    var photo: PortfolioCount = PortfolioCount()
        private set

    @Expose
    var video: PortfolioCount = PortfolioCount()
        private set

    /**
     * Public and private counts for one media type, both starting at 0.
     */
    class PortfolioCount() : Parcelable {
        @Expose
        @SerializedName("public")
        var `public` = 0

        @Expose
        @SerializedName("private")
        var `private` = 0

        /**
         * Reads in the order writeToParcel writes, public first and then private. Changing one
         * order without the other swaps the two counts.
         */
        constructor(parcel: Parcel) : this() {
            `public` = parcel.readInt()
            `private` = parcel.readInt()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(`public`)
            parcel.writeInt(`private`)
        }

        override fun describeContents(): Int {
            return 0
        }

        fun incrementPublic() {
            `public`++
        }

        fun incrementPrivate() {
            `private`++
        }

        /**
         * Android looks up this CREATOR field to rebuild instances from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<PortfolioCount> {
            override fun createFromParcel(parcel: Parcel): PortfolioCount {
                return PortfolioCount(parcel)
            }

            override fun newArray(size: Int): Array<PortfolioCount?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(parcel: Parcel) : this() {
    }

    /**
     * Example: photo with 2 public and 1 private, plus video with 1 public and 0 private, gives
     * public 3, private 1 and total 4.
     */
    fun getPublicTotal() : Int = video.`public`+photo.`public`
    fun getPrivateTotal() : Int = video.`private`+photo.`private`
    fun getTotal() : Int = getPublicTotal()+getPrivateTotal()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PortfolioCounts> {
        override fun createFromParcel(parcel: Parcel): PortfolioCounts {
            return PortfolioCounts(parcel)
        }

        override fun newArray(size: Int): Array<PortfolioCounts?> {
            return arrayOfNulls(size)
        }
    }
}
