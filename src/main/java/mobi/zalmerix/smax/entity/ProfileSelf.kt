/*
 * Holds the signed-in user's own profile, adding account data from the server to Profile: TURN
 * servers, chat credentials, credits, subscription, ads, notification settings and privacy
 * toggles. Most of these fields are marked not to be serialized, so they are only received. The
 * privacy toggles, birth date, ads and notification settings are also written. The birth date is
 * stored as a Date, and from it the class derives a Calendar, an age and a yyyy-MM-dd string.
 */
package mobi.zalmerix.smax.entity

import android.text.TextUtils

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class ProfileSelf : Profile() {
    @Expose(serialize = false)
    @SerializedName("turns_servers")
    var turnsServers: TurnsServers? = null
        private set

    /**
     * Returns true only when every condition holds: no media, an empty description, status "u",
     * and weight and height both zero or below.
     */
    fun needToBeeCompleted(): Boolean {
        return (getAllMedias().size <= 0
                && TextUtils.isEmpty(description)
                && status.equals("u")
                && weight <= 0
                && height <= 0)
    }


    @Expose(serialize = false)
    @SerializedName("chat")
    var chatCredentials: ChatCredentials? = null
        private set

    @Expose(serialize = false)
    @SerializedName("free_credits_per_duration")
    var freeCreditsCountPerDuration: Int = 0
        private set

    @Expose(serialize = false)
    @SerializedName("credits")
    var creditsCounters: CreditsCounters? = null

    @Expose(serialize = false)
    @SerializedName("next_free_ts")
    var nextFreeCreditsTs: Long = 0
        private set


    @Expose(serialize = false)
    @SerializedName("is_subscriber")
    private var _isSubscriber: Boolean = false
    /**
     * A gift subscription counts as subscribed. The setter changes only the paid flag, so setting
     * false still reads true while isSubscriberGift is true.
     */
    var isSubscriber: Boolean
        get() = _isSubscriber || isSubscriberGift
        set(isSubscriber) {
            this._isSubscriber = isSubscriber
        }

    @Expose(serialize = false)
    @SerializedName("is_subscriber_gift")
    var isSubscriberGift: Boolean = false

    @Expose(serialize = false)
    @SerializedName("new_free_credits_computation")
    var newFreeCreditsComputation: Boolean = false

    @Expose(serialize = false)
    @SerializedName("loyal_customer")
    var isLoyalCustomer: Boolean = false
        private set

    @Expose(serialize = false)
    @SerializedName("count_new")
    private var newEventsCounts: NewEventsCount? = null

    var newMatchesCount: Int = 0

    @Expose(serialize = false)
    @SerializedName("certification_gift_allowed")
    var isCertificationGiftAllowed: Boolean = false
        private set

    @Expose(serialize = false)
    @SerializedName("device")
    var device: Device = Device()


    @Expose(serialize = false)
    @SerializedName("_client_message")
    var clientMessage: ClientMessage? = null
        private set

    @Expose
    @SerializedName("certified_only")
    private var _acceptMessagesOnlyFromCertified: Boolean? = null
    /**
     * Reads false until a value is set. Gson omits null fields by default, so an unset toggle is
     * left out of the written JSON.
     */
    var acceptMessagesOnlyFromCertified: Boolean
        get() = _acceptMessagesOnlyFromCertified ?: false
        set(acceptMessagesOnlyFromCertified) {
            this._acceptMessagesOnlyFromCertified = acceptMessagesOnlyFromCertified
        }

    @Expose
    @SerializedName("accept_video_call")
    private var _acceptVideoCalls: Boolean? = null
    var acceptVideoCalls: Boolean
        get() = _acceptVideoCalls ?: false
        set(acceptVideoCalls) {
            this._acceptVideoCalls = acceptVideoCalls
        }


    @Expose
    @SerializedName("birthdate")
    protected var _birthDate: Date? = null


    /**
     * Builds a new Calendar on every call, so changing the returned object does not change the
     * stored date.
     */
    val birthDate: Calendar?
        get() {
            if (_birthDate == null) return null

            val birthDate = Calendar.getInstance()
            birthDate.setTime(_birthDate)
            return birthDate
        }


    override var age: Int
        get() {
            if (_birthDate == null) {
                return 0
            }

            val today = Calendar.getInstance()


            val birthDate = this.birthDate

            val year = today.get(Calendar.YEAR)
            // This first takes the plain difference in calendar years.
            val years = year - birthDate!!.get(Calendar.YEAR)

            // Moves the birth date forward by that many years. For someone born in June, checked
            // in March of a year 24 later, the birthday in the current year is still ahead, so the
            // result is 23.
            val temp = birthDate.clone() as Calendar
            temp.add(Calendar.YEAR, years)
            if (today.before(temp)) {
                return years - 1
            }
            return years
        }
        set(age) {
            // Passes the value to Profile. The getter above never reads super.age, so it does not
            // return the value set here.
            super.age = age
        }

    @Expose
    @SerializedName("_ads")
    var ads: Ads? = null
        private set

    val birthdateString: String
        get() {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)

            val birthDate = this.birthDate

            // Throws when no birth date is set. Locale.US makes sure the digits are ASCII.
            return sdf.format(birthDate!!.getTime())
        }

    @Expose
    @SerializedName("notification")
    var notificationsSettings: NotificationsSettings? = null
        protected set


    override fun accessPrivatePictures(): Boolean {
        // The user's own profile can always see private pictures.
        return true
    }

    fun setNotifSettings(notifSettings: NotificationsSettings?) {
        this.notificationsSettings = notifSettings
    }

    fun setBirthDate(day: Int, monthOfYear: Int, year: Int) {
        // monthOfYear is zero-based, as Calendar.MONTH expects (0 is January). Because the
        // calendar starts at the current moment, the time of day of that moment is kept in the
        // stored date.
        val c = GregorianCalendar()
        c.set(Calendar.DAY_OF_MONTH, day)
        c.set(Calendar.MONTH, monthOfYear)
        c.set(Calendar.YEAR, year)
        _birthDate = c.getTime()
    }

    fun setBirthDateNull() {
        _birthDate = null
    }

    class UpdatedEvent
}
