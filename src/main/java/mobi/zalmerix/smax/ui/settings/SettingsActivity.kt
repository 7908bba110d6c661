/*
 * Shows the settings screen through data binding to SettingsViewModel and turns the view model's
 * one-off events into UI actions. These are a confirmation dialog, error handling, navigation for
 * a result with request code 13, fragments, the notification permission flow and Didomi consent
 * preferences. The profile is bound to the view model in checkProfileAndConnect after the base
 * class check, so App.profileSelf must be present by then. onCreate also sets which rows are
 * visible and writes the version label.
 */
package mobi.zalmerix.smax.ui.settings

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import app.databinding.SettingsActivityBinding
import app.dialog.ConfirmDialog
import io.didomi.sdk.Didomi
import java.util.Locale
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.BaseActivity2
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.settings.SettingsViewModel
import app.safety.DimensionUtils

class SettingsActivity : BaseActivity2(
    true,
    "parametres",
    "parametres",
    true
) {
    private lateinit var binding: SettingsActivityBinding
    private val viewModel by viewModel<SettingsViewModel>()

    override fun onMessageReceived(from: String, messagId: String) {

    }

    override fun checkProfileAndConnect() {
        super.checkProfileAndConnect()

        viewModel.bindProfile(this, App.profileSelf!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SettingsActivityBinding.inflate(layoutInflater)
        binding.viewModel = viewModel
        // Setting the lifecycle owner lets the LiveData bound in the layout update the views.
        binding.lifecycleOwner = this
        setContentView(binding.root)

        viewModel.dismissEvent.observe(this, {
            val dialog = ConfirmDialog.newInstance(
                it,
                getString(R.string.ok),
                "",
                null,
                null,
                "",
                null,
                true
            )
            showFragment(dialog, "validation_error")
        })

        viewModel.errorEvent.observe(this, {
            handleError(it)
        })

        viewModel.navigationEvent.observe(this, {
            startActivityForResult(it, 13)
        })

        viewModel.dialogEvent.observe(this, {
            showFragment(it, "dialog")
        })

        viewModel.toastEvent.observe(this, fun(value: Boolean) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33. Older devices get a
            // message asking the user to enable notifications, and newer ones get the system
            // prompt with request code 130.
            if (Build.VERSION.SDK_INT < 33) {
                showPermissionError(app.getString(R.string.activate_notifications_permission));
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    130
                )
            }
            return
        })

        viewModel.consentEvent.observe(this, fun(value: Boolean) {
            // Preferences are hidden first, so any panel already open is replaced by one shown
            // over this activity.
            Didomi.getInstance().hidePreferences()
            Didomi.getInstance().showPreferences(this@SettingsActivity)

            return
        })

        // Locale.FRANCE matches only fr_FR. A fr_FR device with no stored measurement_units hides
        // the option, while fr_BE or a saved choice shows it.
        if (Locale.getDefault() == Locale.FRANCE && !prefs.contains("measurement_units")) {
            binding.measureUnits.visibility = View.GONE
        } else {
            binding.measureUnits.visibility = View.VISIBLE
        }

        DimensionUtils.hideView(binding.set7)
        DimensionUtils.hideView(binding.set6)
        // The app name, version string and build number are formatted into one label.
        binding.txtVersion.text = String.format(
            "%s version %s (build %d)",
            getString(R.string.app_name), "86.6", 2104
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // An empty grantResults, as when the request is cancelled, shows nothing; only a denial
        // for request 130 repeats the message.
        if (requestCode == 130 && grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showPermissionError(app.getString(R.string.activate_notifications_permission));
        }
    }

    override fun onChatOpened() {

    }

    companion object
}
