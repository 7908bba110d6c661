/*
 * Shares services, lifecycle bookkeeping, dialogs and picture capture among all screens; prefs,
 * api and messageStorage come from Koin lazily, on first use. The lifecycle overrides pair up:
 * EventBus registration runs from onStart to onStop, isPaused is false from onResume to onPause,
 * and scope is cancelled in onDestroy, so coroutines launched on it stop with the screen.
 * handleError sends API exceptions to a restart, the ban or certification screen, or a
 * ConfirmDialog, and every dialog goes through addFragment. The capture helpers start the camera,
 * gallery and crop screens with fixed request codes, and their results come back to the screen's
 * onActivityResult under those codes.
 */
package mobi.zalmerix.smax.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.dialog.ConfirmDialog
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.canhub.cropper.CropImageOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.material.snackbar.Snackbar
import database.MessageStorage
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import message.CallSignaling
import mobi.zalmerix.Smax.api.CertificationMandatoryException
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.Launch
import mobi.zalmerix.smax.ui.banned.BannedActivity
import mobi.zalmerix.smax.ui.capture.CaptureActivity
import mobi.zalmerix.smax.ui.certification.CertificationActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import mobi.zalmerix.Smax.api.ProfileModeratedException
import profile.api.ApiErrorException
import mobi.zalmerix.Smax.api.DeviceBannedException
import mobi.zalmerix.Smax.api.NotFoundException
import profile.api.AppConfig
import profile.api.ServerException
import profile.api.UnauthorizedException

/**
 * Base of every screen: the shared services (preferences, API, message storage), a main-thread
 * handler and a background coroutine scope, EventBus registration while started, the page view of
 * statGroup/statPage on each resume when analyticsEnabled, dialogs, error display, and the picture
 * capture steps shared by the screens that take pictures (camera or gallery, crop).
 */
abstract class BaseActivity(
    private val analyticsEnabled: Boolean,
    private val statGroup: String,
    private val statPage: String
) : AppCompatActivity() {

    val prefs: SharedPreferences by inject()
    val api: AppConfig by inject()
    val messageStorage: MessageStorage by inject()

    val app: App
        get() = application as App

    /**
     * Bound to the main looper, so work posted from scope's IO threads runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /** Background work of this screen; cancelled when the screen is destroyed. */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Starts true, so a screen counts as paused until its first onResume.
     */
    var isPaused = true
        private set

    /** The file a camera or gallery picture is copied to, then cropped and sent from. */
    var captureUri: Uri? = null

    /**
     * Read from prefs on every access; false when the key was never written.
     */
    val isLocalPasswordActive: Boolean
        get() = prefs.getBoolean("local_pwd_active", false)

    override fun onStart() {
        super.onStart()
        // Paired with unregister in onStop: EventBus throws if the same subscriber registers
        // twice, and events reach the screen only while it is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Cleared before the page view is tracked, so each return to the screen counts one view.
        isPaused = false
        if (analyticsEnabled) trackPageView(app, statGroup, statPage)
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onDestroy() {
        // Cancelling stops every coroutine still running on scope; with SupervisorJob, a failed
        // coroutine does not cancel the others.
        scope.cancel()
        super.onDestroy()
    }

    /** Every screen has at least this subscriber, which EventBus.register requires. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(e: CallSignaling.BlockListEvent) {
    }

    /**
     * True when no ad may be shown: subscribers, users who bought the no-ads pack ("packnoads"),
     * or when the config turns external ads off.
     */
    fun shouldShowAds(): Boolean =
        isSubscribed() || prefs.getBoolean("packnoads", false) || !App.enabled

    /**
     * False when no own profile is loaded yet.
     */
    fun isSubscribed(): Boolean = App.profileSelf?.isSubscriber ?: false

    /**
     * Any result other than SUCCESS, such as an update being required, counts as unavailable.
     */
    fun checkGooglePlayServices(): Boolean =
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS

    /** Shows a dialog (or adds a fragment without view) under tag; nothing for null. */
    fun showFragment(fragment: Fragment?, tag: String?) {
        addFragment(this, fragment, tag)
    }

    /**
     * Shows what went wrong with an API call or the network: an expired session restarts the app,
     * a banned device goes to the ban screen, a certification requirement to the certification
     * screen; other errors are told in a dialog.
     */
    open fun handleError(e: Exception) {
        // Every error is logged first, even those answered by moving to another screen.
        App.logException(e)
        // Branches are tried in order and the first matching type wins. A ServerException with an
        // empty serverMessage falls back to the unreachable text, and any type not listed gets the
        // incorrect-response text.
        when (e) {
            is UnauthorizedException -> restartApp()
            is DeviceBannedException -> {
                // finish removes this screen, and CLEAR_TOP drops any screens above an existing
                // BannedActivity.
                startActivity(Intent(this, BannedActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                finish()
            }
            is CertificationMandatoryException -> startActivity(Intent(this, CertificationActivity::class.java))
            is ServerException -> showMessageDialog(e.serverMessage.ifEmpty { getString(R.string.error_server_api_unreachable) })
            is ApiErrorException -> showMessageDialog(e.errorMessage)
            is ProfileModeratedException -> showMessageDialog(getString(R.string.profile_moderated))
            is NotFoundException, is IOException -> showMessageDialog(getString(R.string.error_server_api_unreachable))
            else -> showMessageDialog(getString(R.string.error_server_incorrect_response))
        }
    }

    private fun showMessageDialog(message: String) {
        showFragment(ConfirmDialog.newInstance(message, getString(R.string.ok), "", null, null, true), "error")
    }

    /** Hides the screen's progress indicator; screens that show one override it. */
    open fun hideProgress() {}

    /** A refused permission: the message, and a button to the app's system settings. */
    fun showPermissionError(message: String) {
        showFragment(ConfirmDialog.newInstance(message, getString(R.string.ok), getString(R.string.cancel),
            { _, _ -> openAppSettings() }, null, true), "permission")
    }

    /** The app needs the location: the user is sent to the settings, or the screen closes. */
    fun showLocationMandatoryDialog() {
        showFragment(ConfirmDialog.newInstance(getString(R.string.location_mandatory), getString(R.string.ok), getString(R.string.cancel),
            { _, _ -> openAppSettings() }, { _, _ -> finish() }, false), "location_mandatory")
    }

    private fun openAppSettings() {
        // A package: URI with this app's name opens its page in the system app settings.
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
    }

    /** Asks Play services whether the location settings fit [request], and lets the user turn them on. */
    fun checkLocationSettings(request: LocationRequest) {
        // Only failures are acted on: when the settings already fit, nothing happens. A resolvable
        // failure shows the system dialog, answered in onActivityResult under
        // REQUEST_CHECK_LOCATION_SETTINGS; other failures do nothing here.
        LocationServices.getSettingsClient(this)
            .checkLocationSettings(LocationSettingsRequest.Builder().addLocationRequest(request).build())
            .addOnFailureListener { e ->
                if (e is ResolvableApiException) e.startResolutionForResult(this, REQUEST_CHECK_LOCATION_SETTINGS)
            }
    }

    /** Starts the app again from Launch, on a fresh task. */
    fun restartApp() {
        val intent = Intent(this, Launch::class.java)
        // CLEAR_TASK with NEW_TASK empties the whole task first, so Launch becomes its only
        // activity; CLEAR_TASK has effect only together with NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    /**
     * view only lends its window token, so any attached view of the screen will do.
     */
    fun closeKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Camera capture (request code 106); pictureCaptureOnly leaves out the gallery. */
    fun startCapture(videoAllowed: Boolean, pictureCaptureOnly: Boolean) {
        startActivityForResult(CaptureActivity.createIntent(this, videoAllowed, pictureCaptureOnly, true), 106)
    }

    /** Gallery pick of a picture (request code 108). */
    fun openImagePicker() {
        // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream.
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, 108)
    }

    /**
     * A new local file (".mp4" for a video, ".jpg" otherwise) for the media picked at source, to
     * copy it into; captureUri points to it.
     */
    fun createUriFromSource(source: Uri) {
        // The media counts as video when its MIME type starts with video or its path ends in .mp4;
        // otherwise the file is named like PIC_yyyyMMdd_HHmmss.jpg with the current time.
        val isVideo = contentResolver.getType(source)?.startsWith("video") == true || source.path?.endsWith(".mp4") == true
        // Locale.US keeps the timestamp in ASCII digits whatever the device language.
        val name = String.format(
            if (isVideo) "VID_%s.mp4" else "PIC_%s.jpg",
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        )
        // The file goes in the app's own external pictures directory, which needs no storage
        // permission and is removed with the app.
        captureUri = Uri.fromFile(File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), name))
    }

    /** The crop screen for the picture (request code 203, CROP_IMAGE_ACTIVITY_REQUEST_CODE). */
    fun startImageCrop(uri: Uri?) {
        val bundle = Bundle()
        bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE, uri)
        // Default CropImageOptions, so the crop screen uses the library's default settings.
        bundle.putParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS, CropImageOptions())
        val intent = Intent(this, CropImageActivity::class.java).putExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE, bundle)
        startActivityForResult(intent, 203)
    }

    companion object {
        /**
         * 107 sits between the capture code 106 and the gallery code 108 and apart from crop's
         * 203, so onActivityResult can tell the four apart.
         */
        const val REQUEST_CHECK_LOCATION_SETTINGS = 107
        /** Records a page view of group/page in the log. */
        fun trackPageView(context: Context, group: String, page: String) {
            // Writes a debug line tagged Stats: group chat and page list give page chat/list.
            App.log("Stats", "page $group/$page")
        }

        /**
         * Resolves the string resource, then uses the text version below.
         */
        fun makeSnackbar(activity: Activity, resId: Int, duration: Int): Snackbar =
            makeSnackbar(activity, activity.getString(resId), duration)

        /** A snackbar over the content of the screen (duration: a Snackbar.LENGTH_* value). */
        fun makeSnackbar(activity: Activity, text: String, duration: Int): Snackbar =
            Snackbar.make(activity.findViewById<View>(android.R.id.content)!!, text, duration)

        /** Adds the fragment under tag (a DialogFragment shows itself), also after the state is saved. */
        fun addFragment(activity: FragmentActivity, fragment: Fragment?, tag: String?) {
            if (fragment == null) return
            // commitAllowingStateLoss does not throw after onSaveInstanceState, but a fragment
            // added then can be lost if the activity is recreated.
            activity.supportFragmentManager.beginTransaction().add(fragment, tag).commitAllowingStateLoss()
        }
    }
}
