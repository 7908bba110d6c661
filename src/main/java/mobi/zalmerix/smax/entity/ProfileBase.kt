/*
 * Profile of another user as exchanged with the server through Gson: fields marked
 * @Expose(serialize = false) are meant only to be read from JSON, while pseudo, gender and
 * location are also written. The nullable backing fields behind username and gender make a missing
 * JSON value read as an empty string. displaySmallAvatar relies on hasAvatar to choose between
 * loading the thumbnail with Picasso and showing a placeholder picked from the gender code. The
 * companion constants hold the gender codes and the online status levels.
 */
package mobi.zalmerix.smax.entity

import android.location.Location
import android.widget.ImageView

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.squareup.picasso.Picasso

import mobi.zalmerix.Smax.R

open class ProfileBase{

    @Expose(serialize = false)
    @SerializedName("_id")
    var id = ""
    @Expose
    @SerializedName("pseudo")
    var _username: String? = null

    /**
     * Reads an empty string when the JSON had no pseudo, so callers never get null.
     */
    var username: String
        get() = _username ?: ""
        set(value) {
            _username = value
        }


    @Expose
    @SerializedName("gender")
    protected var _gender: String? = null

    var gender: String
        get() = _gender ?: ""
        set(value) {
            _gender = value
        }

    @Expose
    @SerializedName("location")
    var location: ServerLocation? = null

    @SerializedName("dis")
    @Expose(serialize = false)
    var distance: Double = 0.0
    @Expose(serialize = false)
    @SerializedName("is_certified")
    var isCertified: Boolean = false

    @Expose(serialize = false)
    @SerializedName("updatedTs")
    var updatedTs: Long = 0

    @Expose(serialize = false)
    @SerializedName("online_status")
    var onlineStatus: Int = 0


    @Expose(serialize = false)
    @SerializedName("isLiked")
    var isLiked: Boolean = false

    @Expose(serialize = false)
    @SerializedName("isMatch")
    var isMatch: Boolean = false

    @Expose(serialize = false)
    @SerializedName("avatar")
    var avatar: PortfolioItemUrls? = null

    @Expose(serialize = false)
    @SerializedName("online")
    var isOnline: Boolean = false

    @Expose(serialize = false)
    @SerializedName("lastonlinedisconnect_ts")
    var lastOnlineTs: Long = 0
        private set

    var unreadMsg: Int = 0
    var addedOrder: Int = 0

    var lastPortfolioUpdate: Long = 0

    var lastReceived: Long = 0


    var answered: Boolean = false
        private set

    constructor() {

    }

    /**
     * Goes through the username property, so the name lands in _username.
     */
    constructor(id: String, username: String) : this() {
        this.id = id
        this.username = username
    }

    fun displaySmallAvatar(imgView: ImageView) {
        if (hasAvatar()) {
            Picasso.get().load(avatar!!.thumbUrl).into(imgView)
        } else {
            // Cancelling first stops an earlier thumbnail load for this view from finishing later
            // and replacing the placeholder.
            Picasso.get().cancelRequest(imgView)
            // Any code other than "f" or "m", including the empty string for a missing gender,
            // falls through to the transparent drawable.
            if (gender == WOMAN) {
                imgView.setImageResource(R.drawable.avatar_f)
            } else if (gender == MAN) {
                imgView.setImageResource(R.drawable.avatar_m)
            } else {
                imgView.setImageResource(R.drawable.transparent)
            }
        }
    }

    fun hasAvatar(): Boolean {
        // An avatar object whose thumbUrl is null or empty counts as having no avatar.
        return avatar != null && avatar!!.thumbUrl != null && avatar!!.thumbUrl!!.length > 0
    }

    fun setLocationLegacy(loc: Location) {
        // Replaces any previous location with a new object that carries only latitude and
        // longitude from the Android Location.
        location = ServerLocation()
        location!!.latitude = loc.latitude
        location!!.longitude = loc.longitude
    }


    companion object {

        const val MAN = "m"
        const val WOMAN = "f"
        const val BOTH_GENDER = "a"

        const val ONLINE_STATUS_OFFLINE = 0
        const val ONLINE_STATUS_RECENTLY = 1
        const val ONLINE_STATUS_FAKE_ONLINE = 2
        const val ONLINE_STATUS_XMPP_ONLINE = 3
    }
}
