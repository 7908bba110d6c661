/*
 * Backs the settings screen by turning user actions into one-shot events (navigation intents,
 * dialogs, toasts, consent, logout) that the screen observes and carries out. bindProfile must run
 * first: it stores the profile and the host activity that the toggle handlers dereference, and it
 * seeds the notification, password and gender state. Notification updates and profile deletion
 * call the API in viewModelScope coroutines on the main dispatcher, raising loading or deleting
 * while they run. Successful notification updates are written to both App.profileSelf and
 * notifSettings, and thrown failures go through the shared exception handler.
 */
package app.settings

import android.content.DialogInterface
import android.content.Intent
import android.widget.CompoundButton
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.dialog.CguFragment
import app.dialog.ListDialog
import app.safety.SingleLiveEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.NotificationsSettings
import mobi.zalmerix.smax.entity.ProfileDeleteReason
import mobi.zalmerix.smax.entity.ProfileSelf
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.blacklist.BlacklistActivity
import mobi.zalmerix.smax.ui.feedback.FeedbackActivity
import mobi.zalmerix.smax.ui.localpwd.LocalPwdSettingsActivity
import mobi.zalmerix.smax.ui.premium.PremiumActivity
import mobi.zalmerix.smax.ui.settings.DeleteProfileActivity
import mobi.zalmerix.smax.ui.webview.WebViewActivity
import profile.api.ApiErrorLogger
import viewmodel.BaseViewModel

class SettingsViewModel(private val app: App) : BaseViewModel(app) {
    var profile: ProfileSelf? = null
        private set
    /**
     * Set only by bindProfile and needed by onLocalPwdToggled, so enabling the password before
     * binding fails on the non-null assertion.
     */
    private var activity: BaseActivity? = null
    /**
     * Counts taps on the version label and goes back to 0 each time it reaches ten.
     */
    private var hiddenTapCount = 0
    /**
     * Starts at false so observers get a defined value before any request runs.
     */
    val loading = MutableLiveData<Boolean>().apply { value = false }
    val dismissEvent = SingleLiveEvent<String>()
    val errorEvent = SingleLiveEvent<Exception>()
    val navigationEvent = SingleLiveEvent<Intent>()
    val dialogEvent = SingleLiveEvent<DialogFragment>()
    val toastEvent = SingleLiveEvent<Boolean>()
    val consentEvent = SingleLiveEvent<Boolean>()
    val notifSettings = MutableLiveData<NotificationsSettings?>()
    val localPwdActive = MutableLiveData<Boolean>()
    val male = MutableLiveData<Boolean>()
    val deleting = MutableLiveData(false)
    val logoutEvent = SingleLiveEvent<Boolean>()

    /**
     * Any failure in the launched requests is logged and sent to errorEvent, and the flags those
     * requests set are cleared.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        App.logException(exception)
        loading.postValue(false)
        deleting.postValue(false)
        errorEvent.postValue(exception as Exception)
    }

    /**
     * Index 0, the first option (kilometers/cm/kg), stores "Metric", and any other index stores
     * "Imperial". For example, tapping the second option gives which = 1, which stores "Imperial".
     */
    private fun setMeasurementUnits(dialog: DialogInterface, which: Int) {
        if (which == 0) {
            prefs.edit().putString("measurement_units", "Metric").apply()
        } else {
            prefs.edit().putString("measurement_units", "Imperial").apply()
        }
    }

    fun openConsentPreferences() {
        consentEvent.value = true
    }

    fun openBlacklist() {
        navigationEvent.value = Intent(app, BlacklistActivity::class.java)
    }

    fun openTerms() {
        dialogEvent.value = CguFragment()
    }

    fun openDeleteProfile() {
        navigationEvent.value = Intent(app, DeleteProfileActivity::class.java)
    }

    fun openFeedback() {
        navigationEvent.value = FeedbackActivity.createIntent(app)
    }

    fun openHelp() {
        navigationEvent.value = WebViewActivity.newIntent(app, app.getString(R.string.help_url), "parametres", "aide")
    }

    fun showUnitsPicker() {
        val options = arrayOf(app.getString(R.string.kilometers_cm_kg), app.getString(R.string.miles_inches_pounds))
        // The order of the options must match the index check in setMeasurementUnits.
        val dialog = ListDialog.newInstance(app.getString(R.string.units), options) { dialog, which -> this.setMeasurementUnits(dialog, which) }
        dialogEvent.value = dialog
    }

    fun onVersionTapped() {
        // Ten taps open the hidden settings screen
        hiddenTapCount++
        if (hiddenTapCount >= 10) {
            // The counter is reset before navigating, so ten more taps are needed to open the
            // screen again; the tenth tap brings the count to 10 and triggers the screen.
            hiddenTapCount = 0
            navigationEvent.value = Intent(app, mobi.zalmerix.smax.ui.settings.HiddenSettingsActivity::class.java)
        }
    }

    fun onLocalPwdToggled(enabled: Boolean) {
        // Does nothing when the requested state equals the stored preference, so setting the
        // switch to its current value has no effect.
        if (enabled == prefs.getBoolean("local_pwd_active", false)) return
        if (enabled) {
            // Enabling does not write the preference here. It only navigates: to the password
            // settings when access is allowed, otherwise to the premium screen.
            if (LocalPwdSettingsActivity.canAccess(activity!!)) {
                navigationEvent.value = Intent(app, LocalPwdSettingsActivity::class.java)
            } else {
                navigationEvent.value = PremiumActivity.newIntent(app, true, R.layout.premium_diapo_code)
            }
        } else {
            // Disabling needs no extra screen, so the preference is written directly.
            prefs.edit().putBoolean("local_pwd_active", false).apply()
        }
    }

    fun onNotifToggled(button: CompoundButton, checked: Boolean) {
        // Each check returns early when the toggled switch already matches the value in the bound
        // profile's settings. For example, turning tglNotifNewMessages on while messageReceived is
        // already true sends nothing.
        if (button.id == R.id.tglNotifNewMessages && profile!!.notificationsSettings!!.messageReceived == checked) return
        if (button.id == R.id.tglAffinityMatchesNotif && profile!!.notificationsSettings!!.matches == checked) return
        if (button.id == R.id.tglSmaxedByNotif && profile!!.notificationsSettings!!.matchedBy == checked) return
        if (button.id == R.id.tglSmaxNewsNotif && profile!!.notificationsSettings!!.news == checked) return
        // A setting cannot be enabled while system notifications are off. The user gets a toast,
        // the switch is flipped back off and no request is made.
        if (checked && !NotificationManagerCompat.from(app).areNotificationsEnabled()) {
            toastEvent.postValue(true)
            button.isChecked = false
            return
        }
        // The request body is a fresh ProfileSelf that carries only notification settings. The
        // toggled value is not written here; the body holds whatever notifSettings currently
        // contains.
        val h = ProfileSelf()
        h.setNotifSettings(notifSettings.value)
        loading.value = true
        viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
            val response = affinityRepository.api.updateSelfProfile(profile!!.id, h)
            // Success requires both a successful response and a non-null body. The returned
            // settings then replace the global profile's settings and the observed value.
            if (response.isSuccessful && response.body() != null) {
                App.profileSelf?.setNotifSettings(response.body()!!.notificationsSettings)
                notifSettings.postValue(response.body()!!.notificationsSettings)
            } else {
                ApiErrorLogger.handleError(response)
            }
            // Reached after both success and a handled API error; thrown exceptions clear loading
            // in exceptionHandler instead.
            loading.postValue(false)
        }
    }

    fun deleteProfile(reason: String, comment: String) {
        deleting.value = true
        viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
            // The result of unregister is not checked. Only deleteProfile's response decides the
            // outcome, and an exception from either call ends the coroutine through
            // exceptionHandler.
            affinityRepository.api.unregister(App.profileSelf!!.id, ProfileDeleteReason(reason, comment))
            val response = affinityRepository.api.deleteProfile(App.profileSelf!!.id)
            if (response.isSuccessful) {
                // Local data is cleared only after the server confirms the deletion.
                repository.clearAll()
                // Wipe all preferences except the device uuid
                val all = prefs.all
                val editor = prefs.edit()
                // Iterates the map returned by prefs.all, so removals queued on the editor do not
                // disturb the loop. They take effect at editor.apply().
                for ((key) in all) {
                    if (key != "uuid") editor.remove(key)
                }
                editor.apply()
                // The global profile is cleared before logoutEvent is posted.
                App.profileSelf = null
                logoutEvent.postValue(true)
            } else {
                ApiErrorLogger.handleError(response)
            }
            // Cleared after both a successful deletion and a handled API error.
            deleting.postValue(false)
        }
    }

    fun bindProfile(activity: BaseActivity, profile: ProfileSelf) {
        // The profile must have notification settings, or this assertion throws.
        notifSettings.value = profile.notificationsSettings!!.copy()
        // Read once at bind time; onLocalPwdToggled reads the preference directly rather than this
        // value.
        localPwdActive.value = prefs.getBoolean("local_pwd_active", false)
        this.profile = profile
        this.activity = activity
        // True only when gender is exactly "m".
        male.value = profile.gender == "m"
        // System notifications are off: switch every notification setting off on the server
        if (!NotificationManagerCompat.from(app).areNotificationsEnabled()) {
            val h = ProfileSelf()
            val settings = NotificationsSettings()
            settings.news = false
            settings.matches = false
            settings.messageReceived = false
            settings.matchedBy = false
            h.setNotifSettings(settings)
            // Raised before the launch and cleared either at the end of the coroutine or by
            // exceptionHandler.
            loading.value = true
            viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
                // Uses the profile property assigned above, so that assignment must come before
                // this launch. Success and failure are handled the same way as in onNotifToggled.
                val response = affinityRepository.api.updateSelfProfile(this@SettingsViewModel.profile!!.id, h)
                if (response.isSuccessful && response.body() != null) {
                    App.profileSelf?.setNotifSettings(response.body()!!.notificationsSettings)
                    notifSettings.postValue(response.body()!!.notificationsSettings)
                } else {
                    ApiErrorLogger.handleError(response)
                }
                loading.postValue(false)
            }
        }
    }
}
