/*
 * Edits the profile held in App.profileSelf: username, reason for being here, civil status, weight
 * and height, plus styling that depends on certification. onCreate observes the ViewModel's
 * LiveData for validation messages, exceptions, navigation intents, success flags and dialogs,
 * then fills the spinners from the shared profile. Spinner listeners are attached in
 * checkProfileAndConnect and removed in onPause. Each change builds a Profile holding only the
 * changed field, copies that field into App.profileSelf and passes the Profile to
 * viewModel.saveProfile. The username is saved when the keyboard's Go action fires.
 */
package mobi.zalmerix.smax.ui.editprofile

import com.google.android.material.snackbar.Snackbar
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import app.databinding.EditProfileActivityBinding
import app.dialog.ConfirmDialog
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.notification.SmaxFirebaseMessagingService
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseActivity2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.safety.UnitUtils
import utils.ValidationUtils
import editprofile.EditProfileViewModel
import kotlin.math.roundToInt

class EditProfileActivity : BaseActivity2(true, "mon_profil", "mon_profil", false), TextView.OnEditorActionListener {

    companion object {
        /**
         * Codes stored for each spinner position: entry i of R.array.here_for is shown for
         * hereForOptions[i], so the two must have the same length and order.
         */
        private val hereForOptions = listOf("chat", "love", "hot")
        /**
         * Stored codes in the same order as the labels in R.array.statuses.
         */
        private val statusOptions = listOf("u", "s", "o", "r")
    }

    private val viewModel: EditProfileViewModel by viewModel()

    /**
     * Stored values, parallel to the weight labels: "-1" for do-not-show at position 0, then
     * kilograms as strings. setupWeightSpinner fills it.
     */
    private val weightOptions = ArrayList<String>()
    /**
     * Parallel to the height labels: "-1" at position 0, then centimetres as strings.
     * setupHeightSpinner fills it.
     */
    private val heightOptions = ArrayList<String>()
    private lateinit var binding: EditProfileActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = EditProfileActivityBinding.inflate(layoutInflater)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        setContentView(binding.root)

        viewModel.birthDateError.observe(this, Observer { message -> showValidationError(message) })
        viewModel.messageEvents.observe(this, Observer { exception -> showError(exception) })
        viewModel.navigation.observe(this, Observer {intent -> launchIntent(intent)})
        viewModel.loadSuccess.observe(this, Observer { isSuccessLoading -> showProfileUpdated(isSuccessLoading) })
        viewModel.dialogEvents.observe(this, Observer { dialog -> showDialogFragment(dialog) })

        // If the profile, its public media or its portfolio counts are not loaded yet, setup stops
        // here, leaving the spinners without adapters and the option lists empty.
        if (App.profileSelf == null || App.profileSelf!!.publicMedias == null || App.profileSelf!!.porfolioCounts == null)
            return

        binding.textProfileSectionInfos.hint= Html.fromHtml(getString(R.string.describe_yourself))

        binding.textUsername.setOnEditorActionListener(this)

        setupSpinner(binding.spinnerHereFor, resources.getStringArray(R.array.here_for), hereForOptions, App.profileSelf!!.hereFor)
        setupSpinner(binding.spinnerCivilStatus, resources.getStringArray(R.array.statuses), statusOptions, App.profileSelf!!.status)
        setupWeightSpinner()
        setupHeightSpinner()
    }

    /**
     * Each ProfileSpinnerListener records the spinner's position when it is created, so binding it
     * does not save anything. The current profile is then passed to the ViewModel.
     */
    override fun checkProfileAndConnect() {
        super.checkProfileAndConnect()
        bindSpinnerListener(binding.spinnerHereFor, hereForOptions, "here_for")
        bindSpinnerListener(binding.spinnerCivilStatus, statusOptions, "status")
        bindSpinnerListener(binding.spinnerWeight, weightOptions, "weight")
        bindSpinnerListener(binding.spinnerHeight, heightOptions, "height")
        viewModel.updateProfile(App.profileSelf!!)
    }

    override fun onMessageReceived(from: String, messagId: String) {
    }

    override fun refreshData() {
    }

    private fun showValidationError(message: String) {
        showFragment(ConfirmDialog.newInstance(message, getString(R.string.ok), "", null, null, "", null, true), "validation_error")
    }

    private fun showError(exception: Exception) {
        handleError(exception)
    }

    private fun launchIntent(intent: Intent) {
        startActivity(intent)
    }

    private fun showProfileUpdated(isSuccessLoading: Boolean) {
        BaseActivity.makeSnackbar(this, R.string.profile_updated, Snackbar.LENGTH_SHORT).show()
    }

    private fun showDialogFragment(dialog: DialogFragment) {
        showFragment(dialog, "dialog")
    }

    /**
     * Only IME_ACTION_GO saves the name. Returning true consumes the action, and any other action
     * returns false so it gets default handling.
     */
    override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return if (actionId == EditorInfo.IME_ACTION_GO) {
            saveUsername()
            textView.clearFocus()
            closeKeyboard(textView)
            true
        } else false
    }

    /**
     * Runs on the main thread through EventBus when certification changes. It pushes the global
     * profile into the LiveData and restyles the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: SmaxFirebaseMessagingService.CertificationEvent) {
        super.onMessageEvent(event)
        viewModel.profile.value = App.profileSelf!!
        applyCertificationStyles()
    }

    /**
     * Certified profiles get the main colours and the privacy switch set from
     * acceptMessagesOnlyFromCertified. Other profiles get the light background and disabled text
     * colours, the stars layout is shown, and the video-call switch is set from acceptVideoCalls.
     */
    private fun applyCertificationStyles() {
        if (App.profileSelf!!.isCertified) {
            binding.layoutMain.setBackgroundColor(getResources().getColor(R.color.main_background))

            binding.labelActivationStars.setTextColor(getResources().getColor(R.color.main_text_color))
            binding.textProfileSectionPrivacy.setTextColor(getResources().getColor(R.color.main_text_color))
            binding.textProfileSectionFeatures.setTextColor(getResources().getColor(R.color.main_text_color))

            binding.switchPrivacy.isChecked = App.profileSelf!!.acceptMessagesOnlyFromCertified
        } else {
            binding.layoutMain.setBackgroundColor(getResources().getColor(R.color.light_background))

            binding.labelActivationStars.setTextColor(getResources().getColor(R.color.disabled_text))
            binding.textProfileSectionPrivacy.setTextColor(getResources().getColor(R.color.disabled_text))
            binding.layoutStars.visibility = View.VISIBLE

            binding.textProfileSectionFeatures.setTextColor(getResources().getColor(R.color.disabled_text))
            binding.switchAcceptVideoCall.isChecked = App.profileSelf!!.acceptVideoCalls
        }
    }

    /**
     * Re-applies the styles and republishes App.profileSelf so the bound views show changes made
     * to it while the screen was away.
     */
    override fun onResume() {
        super.onResume()
        applyCertificationStyles()

        viewModel.profile.setValue(App.profileSelf!!);
    }

    /**
     * Listeners stay detached until checkProfileAndConnect creates new ones.
     */
    override fun onPause() {
        super.onPause()
        binding.spinnerHereFor.onItemSelectedListener = null
        binding.spinnerCivilStatus.onItemSelectedListener = null
        binding.spinnerWeight.onItemSelectedListener = null
        binding.spinnerHeight.onItemSelectedListener = null
    }

    /**
     * Selects the position of value within values, so array and values must line up. For example,
     * weight "70" is at position 31, because "-1" is at 0 and "40" is at 1.
     */
    private fun setupSpinner(spinner: Spinner?, array: Array<String>, values: List<String>, value: String?) {
        val adapter = ArrayAdapter(this, R.layout.big_spinner_item, array)
        adapter.setDropDownViewResource(R.layout.spinner_item)
        spinner!!.adapter = adapter
        spinner.setSelection(values.indexOf(if (value == null) 0 else value))
    }

    private fun bindSpinnerListener(spinner: Spinner?, options: List<String>?, key: String) {
        spinner!!.onItemSelectedListener = ProfileSpinnerListener(spinner, key, options, this)
    }

    /**
     * Builds height labels for 140–220 cm, with "do not show" at position 0 and "-1" as its stored
     * value.
     */
    private fun setupHeightSpinner() {
        heightOptions.add(0, "-1")

        val displayValues = ArrayList<String>()
        displayValues.add(0, getString(R.string.do_not_show))

        var index = 1
        var lastFootAndInch = ""
        for (i in 140 until 221) {
            var displayValue: String
            // In imperial mode, index only advances for kept labels, so heightOptions stays
            // aligned with displayValues. Each label keeps the lowest centimetre value that
            // produces it.
            if (UnitUtils.getUnitSystem(prefs) == UnitUtils.IMPERIAL) {
                // Several centimeter values share the same feet/inches label; keep only the first one
                if (UnitUtils.centimetersToFootsAndInches(i.toDouble()) == lastFootAndInch)
                    continue

                displayValues.add(index, UnitUtils.centimetersToFootsAndInches(i.toDouble()))
                lastFootAndInch = UnitUtils.centimetersToFootsAndInches(i.toDouble())
            } else {
                // Whole metres and the remainder: i=175 gives m=1 and cm=75, shown as "1m75".
                val m = Math.floor(i / 100.00).roundToInt()
                val cm = (i % 100)
                displayValue = String.format("%dm%02d", m, cm)
                displayValues.add(index, displayValue)
            }
            // The stored value is always centimetres, whatever unit the label uses.
            heightOptions.add(index, i.toString())
            index++
        }

        // The current height is matched as a string against heightOptions, so only "-1" or 140–220
        // can be found.
        setupSpinner(binding.spinnerHeight, displayValues.toTypedArray(), heightOptions, App.profileSelf!!.height.toString())
    }

    /**
     * Weights run from 40 to 194 kg, which is 155 entries. With "do not show" that makes the 156
     * array slots.
     */
    private fun setupWeightSpinner() {
        weightOptions.add(0, "-1")
        var i = 40
        var index = 1
        val displayValues = Array<String>(156) { "" }
        displayValues[0] = getString(R.string.do_not_show)
        while (i < 195) {
            var displayValue: String
            displayValue = if (UnitUtils.getUnitSystem(prefs) == UnitUtils.IMPERIAL) {
                // Only the label is converted to pounds; weightOptions keeps kilograms.
                String.format("%d lbs", UnitUtils.kgToLbs(i))
            } else {
                "$i kg"
            }
            displayValues[index] = displayValue
            weightOptions.add(index, i.toString())
            index++
            i++
        }

        setupSpinner(binding.spinnerWeight, displayValues, weightOptions, App.profileSelf!!.weight.toString())
    }

    /**
     * An empty entry restores the current username. An invalid one shows an error and changes
     * nothing. A valid one sends a Profile containing only the username, then updates
     * App.profileSelf straight away without waiting for the save's outcome.
     */
    private fun saveUsername() {
        var newUsername = binding.textUsername.text.toString().trim()
        if (TextUtils.isEmpty(newUsername))
            binding.textUsername.setText(App.profileSelf!!.username)
        else if (!ValidationUtils.isValidUsername(newUsername))
            showErrorResource(R.string.username_format_error)
        else {
            val profile = Profile()
            profile.username = newUsername
            viewModel.saveProfile(profile)
            App.profileSelf!!.username = newUsername
        }
    }

    /**
     * Saves a single profile field when its spinner changes. key selects the field and options
     * maps positions to stored values. selectedPosition starts at the spinner's current position,
     * so a callback for the already-selected item returns early.
     */
    class ProfileSpinnerListener(spinner: Spinner, private val key: String, private val options: List<String>?, private val activity: EditProfileActivity) : AdapterView.OnItemSelectedListener {
        private var selectedPosition = spinner.selectedItemPosition

        override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
            if (position == selectedPosition)
                return

            selectedPosition = position

            // A Profile with only the chosen field set, sent as a partial update. The same value
            // is copied into App.profileSelf. An unrecognised key sends an empty Profile.
            val profile = Profile()

            when (key) {
                "here_for" -> {
                    profile.hereFor = options!![position]
                    App.profileSelf!!.hereFor = profile.hereFor
                }
                "status" -> {
                    profile.status = options!![position]
                    App.profileSelf!!.status = profile.status
                }
                "weight" -> {
                    // Position 0 parses "-1", which stores -1 for do-not-show. Other positions
                    // store kilograms.
                    profile.weight = Integer.parseInt(options!![position])
                    App.profileSelf!!.weight = profile.weight
                }
                "height" -> {
                    // Position 0 gives -1; other positions give centimetres.
                    profile.height = Integer.parseInt(options!![position])
                    App.profileSelf!!.height = profile.height
                }
            }

            activity.viewModel.saveProfile(profile)
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {

        }

    }
}
