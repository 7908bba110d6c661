/*
 * Keeps a chat connection, a background service binding and a bottom banner alive for whichever
 * screen extends this class, and reacts to app-wide EventBus events on the main thread. Each
 * resume creates a timer, may launch the local password prompt and registers a screen on/off
 * receiver. It starts and binds MdService, except on API level P when
 * DimensionUtils.isForegroundServiceAllowed is false. Then it either starts a session refresh
 * through RefreshTask or checks the avatar, subscribes to CallSignaling and calls connectChat. A
 * self-reposting 15-second reconnectTask on the inherited handler retries connectChat until
 * onPause removes it. onPause undoes the resume steps, and EventBus handlers cover refresh
 * results, moderation notices, certification outcomes and incoming video call offers.
 */
package mobi.zalmerix.smax.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.videocall.CallNotifDialog
import message.ChatListener
import message.CallSignaling
import message.ChatMessage
import com.google.android.material.snackbar.Snackbar
import com.soltebex.SolteBexFactory
import com.soltebex.listener.MNGBannerListener
import com.soltebex.listener.MNGRefreshListener
import com.soltebex.util.MNGAdSize
import com.soltebex.util.MNGFrame
import app.dialog.ChatMessageDialog
import app.dialog.ConfirmDialog
import app.dialog.ProgressDialog
import java.util.Timer
import kotlinx.coroutines.launch
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.MdService
import mobi.zalmerix.smax.RefreshTask
import mobi.zalmerix.smax.entity.ActionBI
import mobi.zalmerix.smax.entity.ChatCredentials
import mobi.zalmerix.smax.entity.CreditsCounters
import mobi.zalmerix.smax.entity.ListFilterByPreferences
import mobi.zalmerix.smax.entity.Portfolio
import mobi.zalmerix.smax.notification.SmaxFirebaseMessagingService
import mobi.zalmerix.smax.ui.certification.CertificationActivity
import mobi.zalmerix.smax.ui.chat.ChatActivity
import mobi.zalmerix.smax.ui.editportfolio.AvatarModeratedActivity
import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioActivity
import mobi.zalmerix.smax.ui.editprofile.EditProfileActivity
import mobi.zalmerix.smax.ui.localpwd.LocalPwdPromptActivity
import mobi.zalmerix.smax.ui.premium.PremiumActivity
import mobi.zalmerix.smax.ui.videocall.VideoCallActivity
import mobi.zalmerix.Smax.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jivesoftware.smackx.jingle.element.Jingle
import org.jivesoftware.smackx.jingle.element.JingleReason
import org.jxmpp.jid.FullJid
import org.jxmpp.stringprep.XmppStringprepException
import org.koin.android.ext.android.inject
import org.webrtc.IceCandidate
import profile.api.ApiErrorLogger
import profile.api.AppConfig
import app.safety.DimensionUtils

/**
 * Base for screens that keep the chat connection alive while in the foreground, host the bottom
 * banner ad and react to app-wide EventBus events. Subclasses may override onChatOpened().
 */
abstract class BaseActivity2(analyticsEnabled: Boolean, statGroup: String, statPage: String, showAdPreference: Boolean) : BaseActivity(analyticsEnabled, statGroup, statPage), ChatListener, MNGBannerListener, MNGRefreshListener {
    /**
     * Koin resolves this on first access. Every connect, disconnect, listener change and call
     * decline in this class goes through it.
     */
    val chatManager: CallSignaling by inject()
    /**
     * Assigned in the init block from the constructor argument. Only onResume reads it, to decide
     * whether loadBannerAd runs.
     */
    private val showAds: Boolean
    /**
     * Set by initConnection. It is dismissed by the RefreshEvent handler or by onPause, whichever
     * comes first.
     */
    private var connectingDialog: ProgressDialog? = null
    /**
     * Looked up by both setContentView overrides. It stays null when the layout has no
     * bottomBannerContainer, and the ad methods then return early.
     */
    private var bannerContainer: LinearLayout? = null
    /**
     * Holds the ad view. bannerDidLoad replaces its children each time an ad loads.
     */
    private var bannerInnerContainer: FrameLayout? = null
    /**
     * Created in onCreate and released in onDestroy. loadBannerAd dereferences it with !!, so it
     * relies on onCreate having run first.
     */
    private var adsFactory: SolteBexFactory? = null
    private var removeAdsButton: View? = null
    /**
     * Only one chat preview dialog is kept. Any previous one is dismissed before a new one is
     * shown, and onPause dismisses and clears it.
     */
    private var messageDialog: ChatMessageDialog? = null
    /**
     * A fresh Timer is created on every onResume, and onPause purges, cancels and nulls it.
     * Subclasses can read it but only this class replaces it.
     */
    protected var timer: Timer? = null
        private set
    /**
     * Built from prefs in onCreate. shouldShowMessage uses it as the age bounds for previews from
     * uncertified senders.
     */
    private var filterPreferences: ListFilterByPreferences? = null
    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while this screen is
     * in the foreground.
     */
    private val screenReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // On screen off the chat is dropped, and any error from disconnect is ignored so the
            // screen flag is still recorded. If the screen is still resumed, reconnectTask keeps
            // reposting and will try connectChat again.
            if (Intent.ACTION_SCREEN_OFF == intent.action) {
                try {
                    chatManager.disconnect()
                } catch (e: Exception) {
                }
                setScreenOn(false)
            } else if (Intent.ACTION_SCREEN_ON == intent.action) {
                setScreenOn(true)
            }
        }
    }

    /**
     * Hook called by serviceConnection right after mdService is assigned, so overrides can use
     * mdService directly. The base version only logs.
     */
    protected open fun onMdServiceConnected() {
        App.Companion.log("MdChatActivity", "onMdServiceConnected()")
    }

    // ---------- Chat service ----------
    override fun onChatClose() {
        App.Companion.log("MdChatActivity", "onChatClose()")
        // Removing before posting keeps at most one pending reconnectTask on the handler, so
        // repeated close events do not stack retries. The next retry comes 15000 ms later.
        handler.removeCallbacks(reconnectTask)
        handler.postDelayed(reconnectTask, 15000L)
    }

    override fun onChatMessage(message: ChatMessage, event: Long) {
        // Only incoming messages (isSent false) are considered, and only while MdService is bound
        // and reports at least one bound client. The check runs on a new thread because
        // checkMessageAndNotify queries messageStorage, and the result is posted back through
        // handler.
        if (mdService != null && !message.isSent && mdService!!.getBoundClientCount() > 0) {
            Thread { checkMessageAndNotify(message) }.start()
        }
    }

    override fun onChatOpen() {
        App.Companion.log("MdChatActivity", "onChatOpen()")
        // The retry is rescheduled on open as well. Once connected, connectChat returns at its
        // isChatConnected guard, so the recurring task only logs and reposts until onPause.
        handler.removeCallbacks(reconnectTask)
        handler.postDelayed(reconnectTask, 15000L)
        onChatOpened()
    }

    override fun onPseudoChecked(pseudoEqualsJid: Boolean) {
        // ignore
    }

    /**
     * Empty hook run at the end of onChatOpen, after the retry has been rescheduled.
     */
    open fun onChatOpened() {}

    override fun onPresenceChanged(fromJID: String, available: Boolean, status: String?) {
        // ignore
    }

    override fun onIceCandidate(rtcSessionId: String, iceCandidate: IceCandidate) {
        // ignore
    }

    override fun onSessionTerminate(reason: JingleReason) {
        // ignore
    }

    override fun onSessionInitiate(pid: String, jingle: Jingle) {
        // ignore
    }

    override fun onSessionAccept(answer: Jingle) {
        // ignore
    }

    /**
     * The only writer of credentialsRequesting, whose setter is private. connectChat sets it true
     * while fetching credentials so that overlapping attempts bail out.
     */
    fun setCredentialsRequestingFlag(`val`: Boolean) {
        credentialsRequesting = `val`
    }

    //ads
    protected fun loadBannerAd() {
        // The banner is hidden first and only shown again from bannerDidLoad. It returns early
        // when shouldShowAds() reports true.
        if (bannerContainer == null) return
        bannerContainer!!.visibility = View.GONE
        // PREMIUM USERS
        if (shouldShowAds()) return
        // Skipped while the factory reports busy, so a resume during an ongoing load does not
        // start a second request.
        if (!adsFactory!!.isBusy) {
            val topBannerName = "banner"
            val networkCode = 0 // placeholder: ad network code
            // Produces a placement id of the form slash, network code, slash, banner name.
            val placementName = String.format("/%d/%s", networkCode, topBannerName)
            adsFactory!!.setPlacementId(placementName)
            val adSize = MNGAdSize.MNG_DYNAMIC_BANNER
            // The request uses the dynamic banner size and a preference object built by
            // App.createPreference. The outcome arrives in bannerDidLoad or bannerDidFail.
            adsFactory!!.loadBanner(adSize, App.Companion.createPreference(this))
        }
    }

    protected fun showErrorResource(resId: Int) {
        showErrorDialog(getString(resId))
    }

    /**
     * Shows a single OK button that dismisses the dialog. The second label is an empty string, and
     * the dialog is added under the tag "error".
     */
    protected fun showErrorDialog(errorMsg: String?) {
        showFragment(
                ConfirmDialog.newInstance(
                        errorMsg, getString(R.string.ok), "", { dialog, which -> dialog.dismiss() }, null, true), "error")
    }

    /**
     * The positive button opens EditPortfolioActivity and "later" has no listener. The
     * certification handler also calls this when the refusal is due to the avatar.
     */
    fun showCertificationRefused() {
        val dialog = ConfirmDialog.newInstance(
                getString(R.string.certification_refused_reason_avatar_title),
                getString(R.string.certification_refused_reason_avatar_text),
                getString(R.string.change_my_picture),
                getString(R.string.later),
                { dialog, which -> openEditPortfolio(dialog, which) },
                null,
                true)
        showFragment(dialog, "certif_error")
    }

    fun showNewMessageDialog(message: String?, jid: String?) {
        try {
            // Dismissing with state loss allowed lets this run even after state has been saved,
            // keeping only one "new_message" dialog.
            if (messageDialog != null && supportFragmentManager != null) {
                messageDialog!!.dismissAllowingStateLoss()
            }
            // A null jid or message makes the !! throw. The empty catch then swallows it, so no
            // dialog appears and the previous one stays dismissed.
            messageDialog = ChatMessageDialog.newInstance(jid!!, message!!)
            showFragment(messageDialog, "new_message")
        } catch (e: Exception) {
        }
    }

    // MNGBannerListener
    override fun bannerDidLoad(bannerView: View, code: Int) {
        // Only a non-zero code puts the view into the inner container, replacing any earlier ad,
        // and reveals the banner. A zero code leaves the banner hidden as loadBannerAd set it.
        if (code != 0) {
            // Set the container's view
            bannerInnerContainer!!.removeAllViews()
            bannerInnerContainer!!.addView(bannerView)
            bannerContainer!!.visibility = View.VISIBLE
        }
    }

    override fun bannerDidFail(mngError: Exception) {
        // On failure the banner stays hidden. The !! assumes setContentView found the container.
        bannerContainer!!.visibility = View.GONE
    }

    override fun bannerResize(frameAd: MNGFrame) {
    }
    // MNGRefreshListener
    /**
     * callback triggered when the ad has been refreshed. This callback is triggered each time the ad
     * is refreshed by the SolteBexFactory.
     */
    override fun onRefreshSucceed() {
    }

    /**
     * callback triggered when the ad has failed to be refreshed. This callback is triggered each
     * time the ad refresh by the SolteBexFactory fails.
     */
    override fun onRefreshFailed(error: Exception) {
    }

    protected fun startCallActivity(profileId: String, deviceType: String, username: String) {
        // From ChatActivity the call goes straight to VideoCallActivity, started for result with
        // request code 110. From any other screen it goes through
        // ChatActivity.createVideoCallIntent with a plain startActivity.
        val toVideoCall = this is ChatActivity
        val intent: android.content.Intent
        intent = if (toVideoCall) {
            VideoCallActivity.newIntent(this, false, profileId, deviceType, username, null, false)
        } else {
            ChatActivity.createVideoCallIntent(this, false, profileId, deviceType, username, null, false)
        }
        // Without permissions the intent is parked in pendingIntent. onRequestPermissionsResult,
        // matching request code 4354, launches it once everything is granted.
        if (!hasCallPermissions()) {
            pendingIntent = intent
            // BLUETOOTH_CONNECT is only requested from API 31, matching the extra check in
            // hasCallPermissions.
            if (Build.VERSION.SDK_INT >= 31) {
                ActivityCompat.requestPermissions(
                        this, arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.BLUETOOTH_CONNECT),
                        4354)
            } else {
                ActivityCompat.requestPermissions(
                        this, arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO),
                        4354)
            }
        } else if (toVideoCall) {
            startActivityForResult(intent, 110)
        } else {
            startActivity(intent)
        }
    }

    protected fun declineVideoCall(jid: String, deviceType: String, userIsBusy: Boolean) {
        // The refusal is reported to the server only when a profile is loaded. It is sent as an
        // ActionBI of type VIDEO_CALL_ANSWER with accepted false, in a coroutine whose failures
        // are only logged.
        if (App.Companion.profileSelf != null) {
            val action = ActionBI()
            action.action = ActionBI.VIDEO_CALL_ANSWER
            action.device = App.Companion.getDevice(this)
            action.profileId = jid
            action.accepted = false
            scope.launch {
                try {
                    api.api.sendAction(App.Companion.profileSelf!!.id, action)
                } catch (e: Exception) {
                    App.Companion.logException(e)
                }
            }
        }
        try {
            // The signalling decline uses the full JID built from jid and deviceType. userIsBusy
            // is true for automatic declines from the request handler and false when the user taps
            // decline.
            chatManager.declineCall(chatManager.createFullJid(jid, deviceType), userIsBusy)
        } catch (e1: XmppStringprepException) {
            App.Companion.logException(e1)
        }
        // Dropping the reference means the next request is not mistaken for an offer already on
        // screen.
        videoCallFragment = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // filterPreferences and adsFactory are created here, before onResume can reach
        // shouldShowMessage or loadBannerAd, which dereference them with !!.
        filterPreferences = ListFilterByPreferences(prefs)
        //ADS
        adsFactory = SolteBexFactory(this)
        // set the listeners
        adsFactory!!.setBannerListener(this)
        adsFactory!!.setRefreshListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adsFactory != null) {
            // release ressources
            adsFactory!!.releaseMemory()
        }
        // onPause has normally unbound already. A second unbindService on an unbound connection
        // throws IllegalArgumentException, which this empty catch ignores.
        try {
            unbindService(serviceConnection)
        } catch (e: Exception) {
        }
    }

    /**
     * Block list events are received but not acted on here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(e: CallSignaling.BlockListEvent) {
        // ignore
    }

    override fun onPause() {
        super.onPause()
        // All steps share one try, so an exception in an early step skips the later ones and is
        // only logged. The finally block still unbinds the service in every case.
        try {
            unregisterReceiver(screenReceiver)
            chatManager.removeListener(this)
            // This stops the retry loop. reconnectTask also checks isPaused, which covers a run
            // that is already queued.
            handler.removeCallbacks(reconnectTask)
            if (messageDialog != null && supportFragmentManager != null) {
                messageDialog!!.dismissAllowingStateLoss()
                messageDialog = null
            }
            if (connectingDialog != null) connectingDialog!!.dismiss()
            timer!!.purge()
            timer!!.cancel()
            timer = null
        } catch (e: Exception) {
            App.Companion.logException(e)
        } finally {
            try {
                unbindService(serviceConnection)
            } catch (e: Exception) {
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        when (requestCode) {
            // Matches the request code used in startCallActivity. Permissions are re-read through
            // hasCallPermissions rather than from grantResults.
            4354 -> {
                if (hasCallPermissions()) {
                    if (this is ChatActivity) {
                        // Mirrors startCallActivity. From ChatActivity the parked intent is
                        // started for result 110, and from other screens with startActivity.
                        if (pendingIntent != null) startActivityForResult(pendingIntent!!, 110)
                    } else {
                        startActivity(pendingIntent)
                    }
                    // Cleared after a successful launch. After a denial it is kept, and the
                    // permission error is shown.
                    pendingIntent = null
                } else {
                    showPermissionError(getString(R.string.camera_and_record_permissions_required))
                }
                return
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        // A new timer for each foreground period, matching the cancel in onPause.
        timer = Timer()
        if (isLocalPasswordActive) {
            // current activity is not LocalPwdPromptActivity : call it
            if (javaClass != LocalPwdPromptActivity::class.java && !App.Companion.isUnlocked) {
                startActivity(Intent(this,
                        LocalPwdPromptActivity::class.java))
            }
        }
        val filter = IntentFilter(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(screenReceiver, filter)
        // bind the background service
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P
                || DimensionUtils.isForegroundServiceAllowed(this)) {
            // The service is started and then bound, so it keeps running after onPause unbinds. An
            // IllegalStateException from either call is logged, and then no binding is made for
            // this resume.
            try {
                var intent = Intent(this,
                        MdService::class.java)
                startService(intent)
                intent = Intent(this,
                        MdService::class.java)
                bindService(intent, serviceConnection, BIND_AUTO_CREATE)
            } catch (e: IllegalStateException) {
                App.Companion.logException(e)
            }
        }

        // An empty profile id is handled like a missing profile. initConnection shows a progress
        // dialog, and the RefreshEvent handler later connects. The banner is only loaded when a
        // profile already exists.
        if (App.Companion.profileSelf == null || App.Companion.profileSelf!!.id.isEmpty()) {
            // no profile yet -> initialize the session
            initConnection()
        } else {
            checkProfileAndConnect()
            // show the advert banner
            if (showAds) {
                loadBannerAd()
            }
        }
        // Runs last on every resume, after the connection path has been chosen.
        refreshOnResume()
    }

    /**
     * Hooks for screens that show server data: refreshOnResume runs at the end of every resume,
     * refreshData after each successful session refresh.
     */
    protected open fun refreshOnResume() {}

    protected open fun refreshData() {}

    /**
     * Location is requested on every start while coarse location is not granted.
     * handleLocationPermissions deals with the answer.
     */
    override fun onStart() {
        super.onStart()
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission()
        }
    }

    /**
     * The call intent waiting for the request code 4354 permission result.
     */
    protected var pendingIntent: Intent? = null
    /**
     * The offer dialog currently known to this screen. The request handler sets it, and
     * declineVideoCall or a fresh offer replace it.
     */
    protected var videoCallFragment: CallNotifDialog? = null
        private set
    /**
     * Reposts itself every 15000 ms while not paused, so retries go on until onPause removes it.
     * The guards in connectChat make each run a no-op while connected or connecting.
     */
    private val reconnectTask: Runnable = object : Runnable {
        override fun run() {
            if (!isPaused) {
                connectChat()
                handler.postDelayed(this, 15000L)
            }
        }
    }
    /**
     * True only while connectChat is fetching or checking credentials. It is reset before connect
     * and on any exception, so a failed attempt does not block later retries.
     */
    var credentialsRequesting = false
        private set
    /**
     * Null until onServiceConnected runs. Every use in this class checks for null first.
     */
    protected var mdService: MdService? = null
    /**
     * Bound in onResume and unbound in onPause and onDestroy. A disconnect leaves mdService set to
     * the old instance.
     */
    private var serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) { // We've bound to LocalService, cast the IBinder and get LocalService instance
            // The cast only succeeds when the binder is the in-process MdService.LocalBinder.
            mdService = (service as MdService.LocalBinder).getService()
            onMdServiceConnected()
        }

        override fun onServiceDisconnected(arg0: ComponentName) {}
    }

    override fun onVideoCallCommand(from: FullJid, event: String) {
        // Only a "cancel" command is handled, and only when an offer dialog exists. Other commands
        // are ignored.
        if ("cancel" == event && videoCallFragment != null) {
            videoCallFragment!!.dismiss()
        }
    }

    /**
     * Read by connectChat on each attempt. Both properties ask chatManager directly, so no state
     * is cached here.
     */
    val isChatConnected: Boolean
        get() = chatManager.isConnected
    val isChatConnecting: Boolean
        get() = chatManager.isConnecting

    /**
     * Called from connectChat when no credentials could be obtained. It reschedules a single retry
     * 15000 ms later.
     */
    fun onChatAuthFailed() {
        App.Companion.log("MdChatActivity", "onChatAuthFailed()")
        handler.removeCallbacks(reconnectTask)
        handler.postDelayed(reconnectTask, 15000L)
    }

    protected fun hasCallPermissions(): Boolean {
        // Camera and microphone are always required. BLUETOOTH_CONNECT is added from API 31, the
        // same split as the request arrays in startCallActivity.
        var permissions = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        permissions = permissions && ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        if (Build.VERSION.SDK_INT >= 31) {
            permissions = permissions && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        }
        return permissions
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(e: RefreshTask.RefreshEvent) {
        // The progress dialog from initConnection is closed whatever the outcome.
        if (connectingDialog != null) connectingDialog!!.dismiss()
        // Only a successful, initialized refresh leads on to connecting and refreshData. Any other
        // outcome calls restartApp.
        if (e.success && e.isInitialized) {
            checkProfileAndConnect()
            refreshData()
        } else {
            restartApp()
        }
    }

    fun initConnection() {
        // show progress bar
        connectingDialog = ProgressDialog.newInstance(getString(R.string.connection_pending), false)
        showFragment(connectingDialog!!, "init")
        val ctx = applicationContext
        // Built on the application context with the shared api, messageStorage, prefs and handler.
        // initSession runs in this screen's scope.
        val init = RefreshTask(ctx, api, messageStorage, prefs, handler)
        init.initSession(scope)
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        // With a null view the container stays null and setupAdBanner returns at once.
        bannerContainer = view?.findViewById(R.id.bottomBannerContainer)
        setupAdBanner()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Each layout change looks the container up again, so the banner follows whatever layout
        // is current.
        bannerContainer = findViewById(R.id.bottomBannerContainer)
        setupAdBanner()
    }

    // ---------- profile moderation events ----------
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(e: AppConfig.AvatarModerated) {
        // The local avatar is cleared and AvatarModeratedActivity opened. The !! throws if no
        // profile is loaded.
        val profile = App.Companion.profileSelf
        profile!!.avatar = null
        startActivity(Intent(this,
                AvatarModeratedActivity::class.java))
    }

    // ---------- portfolio moderation events ----------
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(e: AppConfig.PortfolioPictureModerated) {
        // All local media are reset, loadPortfolio refetches them in the background, and a
        // snackbar explains the change.
        val profile = App.Companion.profileSelf
        profile!!.resetAllMedias()
        loadPortfolio()
        showToastAsync(R.string.portfolio_picture_moderated)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(e: AppConfig.Forbidden) {
        // Handled the same way as a picture moderation, but the snackbar uses the video moderation
        // text.
        val profile = App.Companion.profileSelf
        profile!!.resetAllMedias()
        loadPortfolio()
        showToastAsync(R.string.portfolio_video_moderated)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(e: AppConfig.PortfolioPictureForcedPrivate?) {
        val profile = App.Companion.profileSelf
        profile!!.resetAllMedias()
        loadPortfolio()
        showToastAsync(R.string.portfolio_picture_forced_private)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(e: AppConfig.Maintenance?) {
        // Handled the same way as a forced-private picture, but the snackbar uses the
        // forced-private video text.
        val profile = App.Companion.profileSelf
        profile!!.resetAllMedias()
        loadPortfolio()
        showToastAsync(R.string.portfolio_video_forced_private)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(e: AppConfig.StatusCodes?) {
        // Only the local description is cleared. Nothing is refetched.
        val profile = App.Companion.profileSelf
        profile!!.description = ""
        showToastAsync(R.string.description_moderated)
    }

    // ---------- certification ----------
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(e: SmaxFirebaseMessagingService.CertificationEvent) {
        val dialog: ConfirmDialog
        // Four outcomes are possible. Certified with wgVerified shows a gift dialog whose second
        // button opens premium. Certified with profile gender "f" offers to open edit profile. Any
        // other certified profile gets a single activate button. A refusal redirects to the avatar
        // dialog when the avatar is invalid, or otherwise offers to redo certification.
        if (e.certified) {
            if (e.wgVerified) {
                dialog = ConfirmDialog.newInstance(getString(R.string.certification_accepted_title),
                        getString(R.string.certification_accepted_text_with_gift),
                        getString(R.string.ok),
                        getString(R.string.see),
                        null,
                        { dialog, which -> openPremium(dialog, which) },
                        true)
                // rafraichir le statut premium + pouvoirs et cadeau reçu
                val ctx = applicationContext
                // Starts a session refresh like initConnection, but without the progress dialog.
                val init = RefreshTask(ctx, api, messageStorage, prefs, handler)
                init.initSession(scope)
            } else if (App.Companion.profileSelf!!.gender == "f") {
                dialog = ConfirmDialog.newInstance(getString(R.string.certification_accepted_title),
                        getString(R.string.certification_accepted_text_with_new_power),
                        getString(R.string.ok),
                        getString(R.string.activate),
                        null,
                        { dialog, which -> openEditProfile(dialog, which) },
                        true)
            } else {
                dialog = ConfirmDialog.newInstance(getString(R.string.certification_accepted_title),
                        getString(R.string.certification_accepted_text),
                        getString(R.string.activate),
                        "",
                        { dialog, which -> openEditProfileAndDismiss(dialog, which) },
                        null,
                        true)
            }
        } else {
            // The return leaves before any assignment, so the "certif" dialog is not shown when
            // showCertificationRefused has already shown its own.
            dialog = if (e.invalidAvatar) {
                showCertificationRefused()
                return
            } else {
                ConfirmDialog.newInstance(getString(R.string.certification_refused_title),
                        getString(R.string.certification_refused_text),
                        getString(R.string.redo),
                        getString(R.string.later),
                        { dialog, which -> openCertification(dialog, which) },
                        null,
                        true)
            }
        }
        // Shown under the tag "certif" for every branch that did not return early.
        showFragment(dialog, "certif")
    }

    private fun openPremium(dialog: DialogInterface?, which: Int) {
        startActivity(PremiumActivity.newIntent(this, false))
    }

    private fun openEditProfile(dialog: DialogInterface?, which: Int) {
        // Nothing is started when the current screen is already EditProfileActivity. Unlike
        // openEditProfileAndDismiss, this does not dismiss the dialog.
        if (this !is EditProfileActivity) {
            startActivity(Intent(this, EditProfileActivity::class.java))
        }
    }

    /**
     * Used by the single-button certified dialog, which has no other way to close. It dismisses in
     * every case.
     */
    private fun openEditProfileAndDismiss(dialog: DialogInterface, which: Int) {
        if (this !is EditProfileActivity) {
            startActivity(Intent(baseContext, EditProfileActivity::class.java))
        }
        dialog.dismiss()
    }

    private fun openCertification(dialog: DialogInterface, which: Int) {
        startActivity(Intent(this, CertificationActivity::class.java))
        dialog.dismiss()
    }

    // ---------- video calls ----------
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(e: SmaxFirebaseMessagingService.VideoCallRequestEvent) {
        // The call screen ignores these requests entirely.
        if (this is VideoCallActivity) {
            return
        }
        if (videoCallFragment != null && videoCallFragment!!.isVisible) {
            // an offer is already displayed => decline this one as busy
            declineVideoCall(e.getFromId(), e.getFromDeviceType(), true)
            return
        }
        // While in a call with someone else, the request is declined as busy. The remote JID's
        // unescaped local part is compared with the caller id, so a request from the current
        // contact goes on to the dialog. The !! calls assume a remote JID with a local part
        // whenever isInCall is true.
        if (chatManager.isInCall && chatManager.getRemoteJid()!!.localpartOrNull!!.asUnescapedString() != e.getFromId()) {
            // already in WebRTCCall => automatically decline videocall requests not made by this contact
            declineVideoCall(e.getFromId(), e.getFromDeviceType(), true)
            return
        }
        // Accept goes through startCallActivity, so the permission check still applies. Decline is
        // reported as not busy.
        videoCallFragment = CallNotifDialog.newInstance(e.getFromPseudo(), e.getLargeIcon())
        videoCallFragment!!.setListener(object : CallNotifDialog.Listener {
            override fun onAccept() {
                startCallActivity(e.getFromId(), e.getFromDeviceType(), e.getFromPseudo())
            }

            override fun onDecline() {
                declineVideoCall(e.getFromId(), e.getFromDeviceType(), false)
            }
        })
        // Shown under the tag "video_call_offer". Its isVisible state is what later requests check
        // to decide on a busy decline.
        showFragment(videoCallFragment!!, "video_call_offer")
    }

    private fun requestLocationPermission() {
        // Both fine and coarse location are requested together, and the result map goes to
        // handleLocationPermissions.
        val locationPermissionRequest = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions: Map<String, Boolean> -> handleLocationPermissions(permissions) }
        locationPermissionRequest.launch(arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION))
    }

    private fun handleLocationPermissions(permissions: Map<String, Boolean>) {
        // Either grant sends App.location to the server, but only when MdService is already bound.
        // Otherwise nothing is sent for this grant.
        if (permissions.getOrDefault(Manifest.permission.ACCESS_FINE_LOCATION, false)) {
            if (mdService != null) {
                mdService!!.updateServerLocation(App.location)
            }
        } else if (permissions.getOrDefault(Manifest.permission.ACCESS_COARSE_LOCATION, false)) { // Only approximate location access granted.
            if (mdService != null) {
                mdService!!.updateServerLocation(App.location)
            }
        } else { // No location access granted.
            // Reached only when neither fine nor coarse location was granted.
            showLocationMandatoryDialog()
        }
    }

    private fun setupAdBanner() {
        if (bannerContainer == null) return
        // The banner is hidden here, and loadBannerAd is what later reveals it.
        bannerInnerContainer = bannerContainer!!.findViewById(R.id.bottomBannerInnerContainer)
        bannerContainer!!.visibility = View.GONE
        // PREMIUM USERS
        if (shouldShowAds()) {
            bannerContainer!!.visibility = View.GONE
        } else {
            // When shouldShowAds() is false, btnRemoveAds is expected in the layout, since its
            // visibility is set through !!. It is shown only for a loaded profile whose gender is
            // "m".
            removeAdsButton = findViewById(R.id.btnRemoveAds)
            if (App.Companion.profileSelf != null && App.Companion.profileSelf!!.gender == "m") {
                removeAdsButton!!.visibility = View.VISIBLE
                removeAdsButton!!.setOnClickListener { view -> onRemoveAdsClick(view) }
            } else {
                removeAdsButton!!.visibility = View.GONE
            }
        }
    }

    private fun onRemoveAdsClick(view: View) {
        val id = view.id
        if (id == R.id.btnRemoveAds) {
            // Opens PremiumActivity with true and the premium_diapo_pub layout.
            startActivity(PremiumActivity.newIntent(this, true, R.layout.premium_diapo_pub))
        }
    }

    private fun checkMessageAndNotify(message: ChatMessage) {
        // Runs on the thread started by onChatMessage. Only the storage lookup happens there, and
        // the dialog decision is posted to handler.
        val user = messageStorage.isAnsweredByUser(message.peerId)
        handler.post { showMessageIfAllowed(message, user) }
    }

    private fun showMessageIfAllowed(message: ChatMessage, answeredByUser: Boolean) {
        // Only messages that pass shouldShowMessage become a preview dialog, using the sender's
        // peer id as the jid.
        if (shouldShowMessage(message, answeredByUser)) {
            showNewMessageDialog(message.getPreviewText(this), message.peerId)
        }
    }

    companion object {
        /**
         * Held in the companion object, so every instance shares one flag. The screen receiver
         * writes it.
         */
        private var screenOn = true

        fun setScreenOn(`val`: Boolean) {
            screenOn = `val`
        }
    }
    init {
        // Sets showAds from the constructor argument.
        showAds = showAdPreference
    }

    private fun loadPortfolio() {
        scope.launch {
            try {
                // A fresh Portfolio with private items allowed replaces the profile's media list
                // only when the response succeeds. Error responses go to ApiErrorLogger, and
                // exceptions are logged.
                val p2k_medias = Portfolio()
                p2k_medias.isPrivateAllowed = true
                val response = api.api.getPortfolioItems(App.Companion.profileSelf!!.id)
                if (response.isSuccessful) {
                    p2k_medias.medias = response.body()
                    App.Companion.profileSelf!!.setMedias(p2k_medias)
                } else ApiErrorLogger.handleError(response)
            } catch (e: Exception) {
                App.Companion.logException(e)
            }
        }
    }

    private fun showToastAsync(resId: Int) {
        // The snackbar is posted to the main looper, so it appears after the current handler
        // returns, even when called on the main thread.
        Handler(Looper.getMainLooper()).post { showToastNow(resId) }
    }

    private fun showToastNow(resId: Int) {
        BaseActivity.makeSnackbar(this@BaseActivity2, resId, Snackbar.LENGTH_LONG).show()
    }

    private fun connectChat() {
        scope.launch {
            // Three guards stop the attempt: already connected, already connecting, or another
            // attempt still fetching credentials.
            if (isChatConnected) {
                App.Companion.log("MdChatActivity", "connectChat() KO chat connected")
                return@launch
            }
            if (isChatConnecting) {
                App.Companion.log("MdChatActivity", "connectChat() KO chat connecting")
                return@launch
            }
            if (credentialsRequesting) {
                App.Companion.log("MdChatActivity", "connectChat() KO requesting chat credentials ")
                return@launch
            }
            App.Companion.log("MdChatActivity", "connectChat()...")
            // The flag is raised before any network call, so a reconnectTask run during the fetch
            // leaves at the third guard.
            setCredentialsRequestingFlag(true)
            var credentialsRequested = false
            var newFreeCredits = false
            try {
                val p = App.Companion.profileSelf
                val cred: ChatCredentials? = p!!.chatCredentials
                // Stored credentials are reused while their token is unconsumed. Otherwise
                // getSession replaces the whole profileSelf with the response body, and its
                // newFreeCreditsComputation decides the snackbar.
                if (cred != null && !cred.isTokenConsumed) {
                    credentialsRequested = true
                } else {
                    try {
                        val response = api.api.getSession()
                        if (response.isSuccessful) {
                            credentialsRequested = true
                            App.Companion.profileSelf = response.body()
                            newFreeCredits = App.Companion.profileSelf!!.newFreeCreditsComputation
                        }
                    } catch (t: Throwable) {
                        App.Companion.logException(t)
                    }
                }
                setCredentialsRequestingFlag(false)
                // isChatConnecting is checked again because connecting may have begun while
                // credentials were being fetched.
                if (credentialsRequested && !isChatConnecting) {
                    val creds: ChatCredentials? = App.Companion.profileSelf!!.chatCredentials
                    chatManager.connect(creds!!)
                }
            } catch (ce: Exception) {
                App.Companion.logException(ce)
                // reset flag -> allow new reconnection try
                setCredentialsRequestingFlag(false)
                chatManager.disconnect()
            }
            val finalCredentialsRequested = credentialsRequested
            val finalNewFreeCredits = newFreeCredits
            // This always posts a credits update. A snackbar with the free count appears only when
            // credentials were obtained and new free credits were computed, and the flag is then
            // cleared so it shows once. No credentials leads to onChatAuthFailed, which schedules
            // the next retry.
            handler.post {
                EventBus.getDefault().post(CreditsCounters.UpdatedEvent())
                if (finalCredentialsRequested) {
                    if (finalNewFreeCredits) {
                        val s = getString(R.string.new_d_free_credits)
                        val c = App.Companion.profileSelf!!.creditsCounters
                        val sMsg = String.format(
                                s,
                                c!!.free)
                        BaseActivity.makeSnackbar(this@BaseActivity2, sMsg, Snackbar.LENGTH_SHORT).show()
                        App.Companion.profileSelf!!.newFreeCreditsComputation = false
                    }
                } else {
                    onChatAuthFailed()
                }
            }
        }
    }

    /**
     * A profile without an avatar is sent to AvatarModeratedActivity, and the chat is not
     * connected. That screen and the password prompt skip the redirect and connect normally.
     */
    protected open fun checkProfileAndConnect() {
        val profile = App.Companion.profileSelf
        if (!profile!!.hasAvatar()) {
            if (javaClass != AvatarModeratedActivity::class.java
                    && javaClass != LocalPwdPromptActivity::class.java) {
                startActivity(Intent(this,
                        AvatarModeratedActivity::class.java))
                return
            }
        }
        // listen for chat events
        chatManager.addListener(this)
        connectChat()
    }

    private fun shouldShowMessage(message: ChatMessage, answeredByUser: Boolean): Boolean {
        // Liked messages are never shown. Senders the user has answered are always shown.
        // Uncertified senders must fall within the age bounds, both ends inclusive. For example,
        // with bounds 18 to 30, an uncertified sender aged 31 is hidden while a certified one aged
        // 31 is shown.
        if (message.isLiked) return false
        // do not filter message if this profile already written to user
        if (answeredByUser) return true
        // do not filter certified profiles
        if (!message.isCertified) {
            if (message.age < filterPreferences!!.getAgeMin()) {
                return false
            }
            if (message.age > filterPreferences!!.ageMax) {
                return false
            }
        }
        return true
    }

    /**
     * Opens EditPortfolioActivity without dismissing the dialog.
     */
    private fun openEditPortfolio(dialog: DialogInterface, which: Int) {
        startActivity(Intent(this, EditPortfolioActivity::class.java))
    }
}
