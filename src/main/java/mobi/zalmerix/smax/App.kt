/*
 * Starts Koin once per process and keeps the state the screens share in its companion: the own
 * profile, config values, block list, location and a profile cache keyed by id. onCreate settles
 * apiBaseUrl and gson before Koin starts. Koin takes the base URL, its host and the user agent as
 * property values, so assigning apiBaseUrl later does not reach them. getDeviceUid stores its
 * first answer in the PREFS_NAME preferences, and getDevice and getHashedDeviceUid build on it.
 */
package mobi.zalmerix.smax

import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.provider.Settings
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.soltebex.util.MNGGender
import com.soltebex.util.MNGPreference
import java.security.MessageDigest
import java.util.UUID
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.entity.AdCapping
import mobi.zalmerix.smax.entity.ClientMessage
import mobi.zalmerix.smax.entity.Contest
import mobi.zalmerix.smax.entity.Device
import mobi.zalmerix.smax.entity.NotificationsSettings
import mobi.zalmerix.smax.entity.ProfileBase
import mobi.zalmerix.smax.entity.ProfileSelf
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/**
 * The application: starts Koin with the core and view-model modules of app.di, and holds the
 * state the screens share (own profile, session config values, blocked ids, a profile cache).
 */
class App : Application() {

    /**
     * Built once per App from the Android release, then handed to Koin as user_agent.
     */
    val userAgent = "Smax/86.6 (Android ${android.os.Build.VERSION.RELEASE})"

    override fun onCreate() {
        super.onCreate()
        // Only an empty value is replaced, so a URL assigned before onCreate is kept.
        if (apiBaseUrl.isEmpty()) apiBaseUrl = getString(R.string.api_base_url)
        // Profiles handed between screens as JSON keep every field, their id (not sent to the API) included.
        gson = GsonBuilder().setDateFormat("yyyy-MM-dd").create()
        startKoin {
            androidContext(this@App)
            // api_host is the host part alone, without scheme, port or path, and an empty string
            // when the URL has no host.
            properties(
                mapOf(
                    "api_base_url" to apiBaseUrl,
                    "api_host" to (Uri.parse(apiBaseUrl).host ?: ""),
                    "user_agent" to userAgent
                )
            )
            modules(app.di.module, app.di.viewModelModule)
        }
    }

    companion object {
        const val PREFS_NAME = "smax_prefs"

        /** The API base URL; the string resource api_base_url unless set before the app starts. */
        @JvmStatic var apiBaseUrl = ""
        @JvmStatic var gson: Gson? = null
        @JvmStatic var profileSelf: ProfileSelf? = null
        @JvmStatic var contest: Contest? = null
        @JvmStatic var clientMessage: ClientMessage? = null
        @JvmStatic var enabled = false
        /** The config's ad capping; STANDARD_AD_DELAY_MS is its standard delay in ms. */
        @JvmStatic var standardAdDelay: AdCapping? = null
        /**
         * Converts seconds to milliseconds: a standardDelaySeconds of 30 gives 30000, and no ad
         * capping gives 0.
         */
        val STANDARD_AD_DELAY_MS: Long get() = (standardAdDelay?.standardDelaySeconds ?: 0) * 1000L
        @JvmStatic var isOnline = false
        @JvmStatic var isUnlocked = false
        /**
         * A Location built this way starts at latitude and longitude 0, which createPreference
         * passes on until another Location is assigned.
         */
        @JvmStatic var location = Location("app")
        @JvmStatic var blockedContacts = HashSet<String>()
        /**
         * Private so every read and write goes through the helpers below, each of which locks the
         * map; putProfile replaces an entry with the same id.
         */
        private val profiles = HashMap<String, ProfileBase>()

        @JvmStatic fun log(tag: String, message: String) {
            Log.d(tag, message)
        }

        @JvmStatic fun logException(e: Throwable) {
            Log.e("App", e.toString(), e)
        }

        @JvmStatic fun getDeviceUid(context: Context): String {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            var uid = prefs.getString("device_uid", null)
            // Only the first call decides. It saves ANDROID_ID, or a random UUID when the system
            // returns null, and later calls return the saved string even if ANDROID_ID changes.
            if (uid == null) {
                uid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    ?: UUID.randomUUID().toString()
                prefs.edit().putString("device_uid", uid).apply()
            }
            return uid
        }

        /**
         * Lowercase hex of the SHA-1 of the uid, always 40 characters: each byte gives two digits,
         * so 10 becomes 0a and -1 becomes ff.
         */
        @JvmStatic fun getHashedDeviceUid(context: Context): String =
            MessageDigest.getInstance("SHA-1").digest(getDeviceUid(context).toByteArray())
                .joinToString("") { "%02x".format(it) }

        @JvmStatic fun getDevice(context: Context): Device {
            val device = Device()
            device.type = "android"
            device.uid = getDeviceUid(context)
            return device
        }

        /** A new own profile for registration, unless one is loaded. */
        @JvmStatic fun initSelfProfile(context: Context) {
            // Does nothing when a profile is already loaded, so a signed-in profile is never
            // replaced.
            if (profileSelf == null) {
                profileSelf = ProfileSelf()
                profileSelf!!.device = getDevice(context)
                profileSelf!!.setNotifSettings(NotificationsSettings())
            }
        }

        @JvmStatic fun putProfile(profile: ProfileBase) {
            synchronized(profiles) { profiles[profile.id] = profile }
        }

        @JvmStatic fun getProfile(id: String): ProfileBase? = synchronized(profiles) { profiles[id] }

        @JvmStatic fun hasProfile(id: String): Boolean = synchronized(profiles) { profiles.containsKey(id) }

        @JvmStatic fun removeProfile(id: String) {
            synchronized(profiles) { profiles.remove(id) }
        }

        /** Ad targeting from the own profile: age, gender, language and position. */
        @JvmStatic fun createPreference(context: Context): MNGPreference {
            val preference = MNGPreference()
            profileSelf?.let {
                preference.age = it.age
                // Any gender other than f, null included, maps to male; with no profile, age and
                // gender stay unset.
                preference.gender = if (it.gender == "f") MNGGender.MNGGenderFemale else MNGGender.MNGGenderMale
            }
            preference.language = context.getString(R.string.lang_iso639_value)
            preference.location = location
            return preference
        }

        /** Opens an app link (smax://app/...) in the app's own deep-link handler. */
        @JvmStatic fun handleUrl(context: Context, url: String) {
            // setPackage keeps the link inside this app, and NEW_TASK lets a context that is not
            // an activity start it.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
