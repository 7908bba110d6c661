package mobi.zalmerix.smax

import android.Manifest
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.Location
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat
import profile.api.AppConfig
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.RuntimeExecutionException
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import message.CallSignaling
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.entity.ServerLocation
import org.koin.android.ext.android.inject
import org.koin.java.KoinJavaComponent

/**
 * MdService : Service use by matching to keep user online into the chat server as long as the app is bound to this service and
 * retrieve and update GPS current position
 */
class MdService : Service() {

    private lateinit var fusedLocationClient: FusedLocationProviderClient

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            App.log(tag = "MdService", message = "onLocationResult() ")
            val location = locationResult.lastLocation
            App.log(tag = "MdService", message = "onLocationResult() $location")
            // Stores the newest fix for the rest of the app before it is pushed to the server,
            // which may throttle or skip it.
            App.location = location!!
            updateServerLocation(location)
        }
    }

    /** Timer that sets the user offline once the last client has unbound */
    private var offlineTimer: Timer? = null

    /** Timer counting foreground usage. Should only be used when MdService is in foreground (e.g.: when a client is bound) */
    private var foregroundTimer: Timer? = null

    /** Number of clients currently bound (=> keep chat and GPS service alive) */
    private var boundClientCount = 0

    /** used by boundClient (activity) to interact with MdService */
    private val binder = LocalBinder()

    /** used to keep user online and consume chat token */
    private val chatClient: CallSignaling = KoinJavaComponent.get(CallSignaling::class.java)

    /** Access to shared preferences */
    private val preferences: SharedPreferences = KoinJavaComponent.get(SharedPreferences::class.java)

    /** Access to the profile api */
    private val chatService: AppConfig by inject()

    /**
     * Coroutine scope
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Delay before going offline after last unbinding
     */
    private var goOfflineAfter = 2500L

    fun startLocationUpdates() {
        App.log(tag = "MdService", message = "startLocationUpdates()")

        // Check location access permission, return if permission not set
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return

        // Retrieve last location
        fusedLocationClient.lastLocation.addOnCompleteListener {
            // Reading result on a failed task throws RuntimeExecutionException; it is logged so
            // the location request below still runs.
            try {
                updateServerLocation(it.result)
            } catch (e: RuntimeExecutionException) {
                App.logException(e)
            }
        }
        fusedLocationClient.requestLocationUpdates(
            createLocationRequest(),
            locationCallback,
            Looper.getMainLooper()
        )
    }

    private fun stopLocationUpdates() {
        App.log(tag = "MdService", message = "stopLocationUpdates()")
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * Update server location to [location]
     */
    fun updateServerLocation(location: Location?) {
        if (location == null) return

        scope.launch {
            val lu = preferences.getLong("last_location_update", 0L)

            // Throttle: skips the update when the last attempt was under 120000 ms ago, e.g. last
            // at t=1,000,000 blocks calls until t=1,120,000. A missing key reads as 0, so the
            // first call always passes.
            if (lu > System.currentTimeMillis() - 120000L) {
                App.log(
                    tag = "UpdateLocationTask",
                    message = "Update location already done less thant 120000ms before"
                )
                return@launch
            }

            // The timestamp is written before the request so concurrent calls launched on the IO
            // scope are throttled too; it is removed again on a failed response so the next fix
            // can retry at once.
            preferences.edit().putLong("last_location_update", System.currentTimeMillis()).apply()

            try {
                val user = App.profileSelf ?: return@launch

                val loc = user.location ?: return@launch

                // Returns when either coordinate equals the stored one, so a move along a single
                // axis is not sent.
                if (location.latitude == loc.latitude) return@launch

                if (location.longitude == loc.longitude) return@launch

                // Only location and language are set on this profile, so the update request
                // carries just those fields.
                val profile = Profile()

                profile.location =
                    ServerLocation(location.latitude, location.longitude)

                profile.language = getString(R.string.lang_iso639_value)

                val userId = user.id

                val updatedProfileResp = chatService.api.updateProfile(userId, profile)

                if (updatedProfileResp.isSuccessful) {
                    // Tells the nearby list to reload, since the server now has a new position.
                    preferences.edit().putBoolean("force_reload_near", true).apply()
                } else {
                    preferences.edit().remove("last_location_update").apply()
                }
            } catch (e: Exception) {
                App.logException(e)
            }
        }
    }

    /**
     * Consume chat token: disconnects the chat client when it is connected
     * and marks the current user's chat token as consumed
     */
    fun consumeChatToken() {
        // Errors while disconnecting are ignored; the token is only marked consumed after a
        // disconnect that did not throw.
        try {
            if (chatClient.isConnected()) {
                chatClient.disconnect()

                if (App.profileSelf != null) {
                    App.log(tag = "MdService", message = "--> chat token consumed")
                    App.profileSelf!!.chatCredentials?.setTokenConsumed()
                }
            }
        } catch (e: Exception) {
            // nothing to do
        }
    }

    /**
     *  Return number of currently bound clients
     */
    fun getBoundClientCount(): Int {
        return boundClientCount
    }

    /**
     *  set delay before setting user as offline after unbinding
     */
    fun setGoOfflineAfter(g: Long) {
        App.log(tag = "MdService", message = "setGoOfflineAfter to $g")
        goOfflineAfter = g
    }

    override fun onBind(intent: Intent): IBinder? {
        App.log(tag = "MdService", message = "onBind() nbBound = $boundClientCount")

        // Only the first client starts location updates and the foreground timer; later binds just
        // raise the count.
        if (boundClientCount == 0) {
            // first bound
            startLocationUpdates()

            // if elapsed time if > 10 min since last load near => force reload
            val now = System.currentTimeMillis()
            val lastNearLoadingTs = preferences.getLong("near_last_loading_ts", 0L)
            // Forces a nearby reload when the last load is older than 10 minutes (600000 ms); with
            // no stored timestamp the difference is always larger.
            if (now - lastNearLoadingTs > 10 * 60L * 1000L) {
                preferences.edit().putBoolean("force_reload_near", true).apply()
            }
            // this timer will be used when bound to report foreground usage
            foregroundTimer = Timer()

            // Adds 5000 ms to the stored foreground usage every 5 seconds while the service is
            // bound, so the total is counted in 5-second steps.
            foregroundTimer?.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    val fgusage = preferences.getLong("foreground_usage_timer", 0L)
                    preferences.edit().putLong("foreground_usage_timer", fgusage + 5000L).apply()
                    App.log(tag = "MdService", message = "Foreground usage : ${fgusage + 5000L}")
                }
            }, 5000, 5000)
        }

        boundClientCount++

        if (offlineTimer != null) {
            offlineTimer!!.cancel()
            offlineTimer!!.purge()
        }

        return binder
    }

    override fun onCreate() {
        super.onCreate()
        App.log(tag = "MdService", message = "onCreate()")

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Clears every notification of the app when the service is created.
        notificationManager.cancelAll()

        // The user starts marked offline until the chat client reports otherwise.
        App.isOnline = false

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
    }

    override fun onDestroy() {
        // Resets the count so no state from a destroyed instance is reused.
        boundClientCount = 0
        try {
            chatClient.disconnect()
        } catch (e: Exception) {
            // nothing to do
        }
    }

    override fun onRebind(intent: Intent) {
        boundClientCount++
        App.log(tag = "MdService", message = "onRebind() new nbBound = $boundClientCount")

        // Same as in onBind: a rebind within goOfflineAfter cancels going offline.
        if (offlineTimer != null) {
            offlineTimer!!.cancel()
            offlineTimer!!.purge()
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Under memory pressure the chat token is consumed and the connection closed, even if
        // clients are still bound.
        consumeChatToken()
    }

    override fun onUnbind(intent: Intent): Boolean {
        boundClientCount--
        App.log(tag = "MdService", message = "onUnbind() new nbBound = $boundClientCount")

        // Going offline waits goOfflineAfter ms (2500 by default) so a quick unbind and rebind,
        // such as between activities, does not drop the chat connection.
        if (boundClientCount == 0) {
            offlineTimer = Timer()
            offlineTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    App.log(tag = "MdService", message = "Go offline")

                    if (foregroundTimer != null) {
                        App.log(tag = "MdService", message = "stop foreground timer")
                        foregroundTimer!!.cancel()
                        foregroundTimer!!.purge()
                    }

                    // Disconnects chat and stops GPS before stopSelf, since onDestroy only
                    // disconnects chat.
                    consumeChatToken()
                    stopLocationUpdates()
                    stopSelf()
                    App.isOnline = false
                }
            }, goOfflineAfter)
        }

        // returning true makes the system call onRebind on later binds
        return true
    }

    companion object Companion {
        private val updateIntervalMs = 120000

        /**
         * Returns an instance of [LocationRequest] options needed for location updates.
         */
        fun createLocationRequest(): LocationRequest {
            val locationRequest = LocationRequest.create()

            locationRequest.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            // Fused updates come at most every 120000 ms, matching the server throttle in
            // updateServerLocation.
            locationRequest.fastestInterval = updateIntervalMs.toLong()
            // Preferred interval is 1200000 ms (20 minutes); updates also need at least 200 m of
            // movement.
            locationRequest.interval = 1200000L
            locationRequest.smallestDisplacement = 200f

            return locationRequest
        }
    }

    inner class LocalBinder : Binder() {
        fun getService(): MdService = this@MdService
    }
}
