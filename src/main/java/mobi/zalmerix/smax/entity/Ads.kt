/*
 * Gson model of an ad response: a display string and the ads list, which starts empty.
 */
package mobi.zalmerix.smax.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Ads {

    @Expose
    @SerializedName("display")
    var display: String? = null

    @Expose
    @SerializedName("ads")
    var list: List<Ad> = ArrayList()
}
