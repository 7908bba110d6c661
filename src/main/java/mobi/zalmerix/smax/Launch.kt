/*
 * Runs the startup gate screen. It rejects devices without Play services, emulators and offline
 * starts, then walks the user through notification and location permission prompts before starting
 * a session refresh task. The session result arrives as an EventBus event, after which an
 * interstitial ad may be loaded with a 6-second timeout. Progress lives in boolean flags shared by
 * the permission callbacks, the event handler and the ad listener. Apart from the banned case, all
 * of these paths lead to tryLaunchNext, which acts only once every gate is passed and then opens
 * the main or register screen, or shows an update or error dialog.
 */
package mobi.zalmerix.smax

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.soltebex.SolteBexFactory
import com.soltebex.listener.MNGInterstitialListener
import app.dialog.ConfirmDialog
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.banned.BannedActivity
import mobi.zalmerix.smax.ui.register.RegisterActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.safety.DimensionUtils

class Launch : BaseActivity(false, "", ""), MNGInterstitialListener {
    private var interstitialAds: SolteBexFactory? = null
    private var savedExtras: Bundle? = null
    private var locationClient: FusedLocationProviderClient? = null
    private var sessionReady = false
    private var adFinished = false
    private var sessionSucceeded = false
    private var loggedIn = false
    private var errorMessage: String? = null
    private var updateMandatory = false
    private var launchingNext = false
    private var interstitialTimeoutHandler: Handler? = null
    private var locationPermissionRequested = false
    /**
     * Below Android 13 there is no runtime notification permission, so this gate starts open; on
     * newer versions it opens once the prompt is answered or the permission is already held.
     */
    private var notificationPermissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
    /**
     * Registered as a field so it exists before the activity starts, as the Activity Result API
     * requires; its callback receives the location permission results.
     */
    private val permissionLauncher = registerForActivityResult(
        RequestMultiplePermissions()
    ) { permissions -> onLocationPermissionResult(permissions) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.launch_activity)
        interstitialTimeoutHandler = Handler()
        adFinished = false

        // A "start" extra marks a launch that carries a payload; the extras are kept and later
        // forwarded to MainActivity.
        if (intent.getStringExtra("start") != null) {
            savedExtras = intent.extras
        }

        // Counts launches for the promo; a stored -1 freezes the counter, otherwise for example 3
        // becomes 4 on this launch.
        val videoCallPromoIn = prefs.getInt(Const.FLD_SHOW_VIDEOCALL_PROMO_IN_CHAT, 1)
        if (videoCallPromoIn != -1) {
            prefs.edit().putInt(Const.FLD_SHOW_VIDEOCALL_PROMO_IN_CHAT, videoCallPromoIn + 1)
                .apply()
        }

        // Same counting scheme, starting from 0 when nothing is stored yet.
        val dialogVoteFor = prefs.getInt(Const.FLD_SHOW_DIALOG_VOTE_FOR, 0)
        if (dialogVoteFor != -1) {
            prefs.edit().putInt(Const.FLD_SHOW_DIALOG_VOTE_FOR, dialogVoteFor + 1).apply()
        }

        BaseActivity.trackPageView(app, "launch", "launch")

        if (!checkGooglePlayServices()) {
            Toast.makeText(this, R.string.play_services_unavailable, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        if (DimensionUtils.isEmulator()) {
            Toast.makeText(this, R.string.emulator_forbidden, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        if (!isNetworkAvailable) {
            showFragment(
                ConfirmDialog.newInstance(
                    "",
                    app.getString(R.string.error_network_unavalaible),
                    getString(R.string.ok),
                    "",
                    ok = { _, _ -> finishOnNetworkError() },
                    isCancelable = true
                ), "error"
            )
            finish()
        }
    }

    override fun onDestroy() {
        // The factory exists only if an ad was requested, hence the safe call.
        interstitialAds?.releaseMemory()
        super.onDestroy()
    }

    @Suppress("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshTask.RefreshEvent) {
        App.log("Launch", "InitSessionTask end")
        if (event.isBanned) {
            val intent = Intent(this, BannedActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
            return
        }
        if (event.isUpdateRequired) {
            onUpdateRequired()
            return
        }
        loggedIn = event.isInitialized
        sessionSucceeded = event.success
        val message = event.message
        errorMessage = message
        // On success a message is only shown as a toast; on failure it is kept for the error
        // dialog in tryLaunchNext.
        if (sessionSucceeded && message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
        startInterstitialOrProceed()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        App.log("Launch", intent.extras.toString())
        // Stores the payload of an intent delivered to this already running screen, so
        // tryLaunchNext can forward it.
        if (intent.getStringExtra("start") != null) {
            savedExtras = intent.extras
            intent.removeExtra("start")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Marks the notification gate as passed whatever the user chose, so a denial does not
        // block startup, then re-runs the permission chain.
        if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) {
            notificationPermissionGranted = true
            checkPermissionsAndInit()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-checking on every resume continues the chain after a system permission prompt closes.
        checkPermissionsAndInit()
        // On Android 9 the service start is skipped when DimensionUtils reports foreground
        // services as not allowed; an IllegalStateException from startService is logged, not
        // thrown.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P
            && !DimensionUtils.isForegroundServiceAllowed(this)
        ) return
        try {
            startService(Intent(this, MdService::class.java))
        } catch (e: IllegalStateException) {
            App.logException(e)
        }
    }

    private val isNetworkAvailable: Boolean
        get() {
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network counts as unavailable.
            val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return false
            return activeNetworkInfo.isAvailable && activeNetworkInfo.isConnected
        }

    private fun tryLaunchNext() {
        App.log("Launch", "isLaunchingNextActivity=$launchingNext")
        // All four gates must be passed and no launch begun yet. For example, with the session
        // ready and permissions done but an ad still on screen, adFinished is false, so this
        // returns and the ad's disappear callback retries. launchingNext makes the first complete
        // pass the only one, since several callbacks can arrive.
        if (!sessionReady || !notificationPermissionGranted || !locationPermissionRequested || !adFinished || launchingNext) return
        launchingNext = true
        // A mandatory update takes priority over any session result; its dialog either opens the
        // update URL or closes the screen.
        if (updateMandatory) {
            ConfirmDialog.newInstance(
                getString(R.string.update_mandatory), getString(R.string.ok), getString(R.string.cancel),
                { _, _ -> openUpdateUrl() },
                { _, _ -> finishOnUpdateCancel() }, true
            ).show(supportFragmentManager, "dialog")
            return
        }
        if (sessionSucceeded) {
            if (loggedIn) {
                val intent = Intent(this@Launch, MainActivity::class.java)
                // Forwarded extras go out with CLEAR_TOP and are then cleared so they are
                // delivered only once.
                if (savedExtras != null) {
                    intent.putExtras(savedExtras!!)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    savedExtras = null
                }
                startActivity(intent)
            } else {
                startActivity(Intent(this@Launch, RegisterActivity::class.java))
            }
            finish()
        } else {
            // On failure this screen stays open and shows errorMessage; OK closes it.
            showFragment(
                ConfirmDialog.newInstance(
                    "", errorMessage, getString(R.string.ok),
                    "", ok = { _, _ -> finishOnError() }, isCancelable = true
                ), "error"
            )
        }
    }

    private fun openUpdateUrl() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(getString(R.string.smax_self_url))
        startActivity(intent)
        finish()
    }

    private fun finishOnUpdateCancel() {
        finish()
    }

    private fun finishOnError() {
        finish()
    }

    private fun onLocationPermissionResult(permissions: Map<String, Boolean>) {
        // Set before the result is read so that checkPermissionsAndInit will not prompt again.
        locationPermissionRequested = true
        val coarseLocation = permissions.getOrDefault(
            Manifest.permission.ACCESS_COARSE_LOCATION, false
        )
        // Only the coarse location result decides; fine location may be declined.
        if (coarseLocation) {
            checkPermissionsAndInit()
        } else {
            showLocationMandatoryDialog()
        }
    }

    /**
     * Order is notifications first, then location, then a one-time session start. Each step that
     * shows a prompt comes back through a callback that calls this again.
     */
    private fun checkPermissionsAndInit() {
        val notificationsGranted =
            notificationPermissionGranted || ContextCompat.checkSelfPermission(
                this, Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        if (!notificationsGranted) {
            requestNotificationPermission()
        } else {
            val locationGranted =
                locationPermissionRequested || ContextCompat.checkSelfPermission(
                    this, Manifest.permission.ACCESS_COARSE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            if (!locationGranted) {
                locationPermissionRequested = true
                requestLocationPermissions()
            } else {
                locationPermissionRequested = true
                notificationPermissionGranted = true
                // Guards ensure the session start and location lookup happen once, even though
                // onResume and the callbacks call this repeatedly.
                if (!sessionReady && locationClient == null) {
                    locationClient = LocationServices.getFusedLocationProviderClient(this)
                    requestLastLocation()
                    RefreshTask(
                        applicationContext, api, messageStorage, prefs, handler
                    ).initSession(scope)
                }
            }
        }
        tryLaunchNext()
    }

    private fun finishOnNetworkError() {
        finish()
    }

    private fun startInterstitialOrProceed() {
        // Reached only after the session result, so the session gate opens here.
        sessionReady = true
        // The ad stage is skipped when the user is not logged in or shouldShowAds() returns true.
        // Otherwise a 6000 ms timer is armed so a slow ad cannot hold the screen.
        if (!loggedIn || shouldShowAds()) {
            adFinished = true
            tryLaunchNext()
            return
        }

        interstitialTimeoutHandler!!.postDelayed(interstitialTimeout, 6000)
        interstitialAds = SolteBexFactory(this)
        interstitialAds!!.setInterstitialListener(this)
        loadInterstitialAd()
    }

    private fun requestLastLocation() {
        // Checked again because the location gate can pass without the permission being granted.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) return
        locationClient!!.lastLocation.addOnSuccessListener { loc: Location? ->
            if (loc != null) App.location = loc
        }
    }

    private fun requestLocationPermissions() {
        permissionLauncher.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
    }

    private fun requestNotificationPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.POST_NOTIFICATIONS), NOTIFICATION_PERMISSION_REQUEST_CODE
        )
    }

    /**
     * The update path reuses the ad step with the session marked failed, so tryLaunchNext shows
     * the update dialog.
     */
    fun onUpdateRequired() {
        updateMandatory = true
        sessionSucceeded = false
        startInterstitialOrProceed()
    }

    /**
     * Adv by MNG Ads
     */
    private val interstitialTimeout = Runnable {
        App.log("Launch", "interstitial time out after 6000")
        // Only the first of the timeout and the ad callbacks ends the ad stage.
        if (!adFinished) {
            adFinished = true
            tryLaunchNext()
        }
    }

    fun loadInterstitialAd() {
        // Resets foreground usage timing in prefs before each ad attempt.
        prefs.edit()
            .putLong("foreground_usage_timer", 0)
            .putLong("last_forground_usage_ts", System.currentTimeMillis())
            .apply()
        // When the SDK is not initialized or the factory is busy, tryLaunchNext is called while
        // adFinished stays false, so the launch waits for the 6-second timeout.
        if (!SolteBexFactory.isInitialized() || interstitialAds!!.isBusy) {
            App.log("Launch", "solteBexInterstitialAdsFactory is busy")
            tryLaunchNext()
            return
        }
        interstitialAds!!.setPlacementId(String.format("/%d/interstitial", 1431220))
        App.log("Launch", "solteBexInterstitialAdsFactory.loadInterstitial()")
        interstitialAds!!.loadInterstitial(App.createPreference(this))
    }

    override fun interstitialDidLoad() {
        App.log("Launch", "MNGInterstitialListener.interstitialDidLoad()")
    }

    /**
     * A failure ends the ad stage; when the timeout fires later it finds adFinished set and does
     * nothing.
     */
    override fun interstitialDidFail(e: Exception) {
        App.log("Launch", "MNGInterstitialListener.interstitialDidFail()")
        adFinished = true
        checkPermissionsAndInit()
    }

    override fun interstitialDidShown() {
        // Once the ad is shown the timeout is cancelled, so only interstitialDisappear ends the
        // stage.
        interstitialTimeoutHandler!!.removeCallbacks(interstitialTimeout)
        App.log("Launch", "MNGInterstitialListener.interstitialDidShown()")
    }

    override fun interstitialDisappear() {
        App.log("Launch", "MNGInterstitialListener.interstitialDisappear()")
        adFinished = true
        checkPermissionsAndInit()
    }

    companion object {
        private const val NOTIFICATION_PERMISSION_REQUEST_CODE = 130
    }
}
