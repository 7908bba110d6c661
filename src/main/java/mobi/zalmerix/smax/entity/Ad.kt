/*
 * Gson maps each field to its SerializedName key. Expose matters only to a Gson that excludes
 * unexposed fields, and a missing inapp key leaves isInapp false.
 */
package mobi.zalmerix.smax.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One house ad from the session: its image, its link, and whether the link opens in the app's
 * web view.
 */
class Ad {

    @Expose
    @SerializedName("img")
    var img: String? = null

    @Expose
    @SerializedName("url")
    var url: String? = null

    @Expose
    @SerializedName("inapp")
    var isInapp: Boolean = false
}
