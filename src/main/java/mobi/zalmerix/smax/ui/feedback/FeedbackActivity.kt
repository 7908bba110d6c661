/*
 * Builds the feedback form and reacts to what the view model reports. onCreate inflates a
 * data-bound layout tied to the view model and prefills the email saved after the last successful
 * validation. It fills the type spinner from the view model's label ids and can preselect a type
 * from the launching intent. It then maps view model events to UI: messages and the success notice
 * become confirm dialogs, exceptions go to handleError, the sent flag shows or dismisses a
 * progress dialog, and choosing the abuse type shows a snackbar. The companion builds the launch
 * intents whose extras onCreate reads.
 */
package mobi.zalmerix.smax.ui.feedback

import com.google.android.material.snackbar.Snackbar
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import app.databinding.FeedbackActivityBinding
import app.dialog.ConfirmDialog
import app.dialog.ProgressDialog
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.ui.BaseActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class FeedbackActivity : BaseActivity(true, "parametres", "suggestions") {

    private val viewModel by viewModel<FeedbackViewModel>()
    private lateinit var binding: FeedbackActivityBinding
    /**
     * Kept so the dialog shown while sending can be dismissed when sent turns false; null whenever
     * none is showing.
     */
    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FeedbackActivityBinding.inflate(layoutInflater)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        setContentView(binding.root)

        // True only when launched through createBannedIntent; in that mode the view model skips
        // the type check and sends type "ban".
        viewModel.banned.value = intent.getBooleanExtra("banned_mode", false)
        // Empty when no email has been saved yet.
        binding.emailField.setText(prefs.getString("feedback_email", ""))

        // Spinner positions follow typeLabelIds, which runs parallel to typeValues, so a selected
        // position is directly an index into typeValues.
        val spinnerAdapter = ArrayAdapter(
            this, R.layout.big_spinner_item,
            FeedbackViewModel.typeLabelIds.map { getString(it) }.toTypedArray()
        )
        spinnerAdapter.setDropDownViewResource(R.layout.big_spinner_item)
        binding.typeSpinner.adapter = spinnerAdapter

        // Matching is by value string: a "certification" extra sets selectedType to 3, and an
        // unknown value leaves selectedType unset.
        if (intent.hasExtra("preselected_type")) {
            val preselected = intent.getStringExtra("preselected_type")
            FeedbackViewModel.typeValues.forEachIndexed { index, value ->
                if (value == preselected) viewModel.selectedType.value = index
            }
        }

        viewModel.toastEvent.observe(this) { showValidationError(it) }
        viewModel.errorEvent.observe(this) { showError(it) }
        // sent starts false, so this observer first receives false, which only clears an
        // already-null dialog reference.
        viewModel.sent.observe(this) { handleSendState(it) }
        viewModel.successEvent.observe(this) { confirmSend(it) }
        viewModel.selectedType.observe(this) { showAbuseWarning(it) }
    }

    private fun showValidationError(message: String) {
        showFragment(
            ConfirmDialog.newInstance(
                message, getString(R.string.ok), "",
                null, null,
                "", null, true
            ),
            "validation_error"
        )
    }

    private fun showError(e: Exception) {
        handleError(e)
    }

    private fun handleSendState(isSending: Boolean?) {
        if (isSending == true) {
            val dialog = ProgressDialog.newInstance(getString(R.string.send_in_progress), false)
            progressDialog = dialog
            showFragment(dialog, "send_progress")
        } else {
            // The safe call covers false arriving when no dialog was ever shown, such as the
            // initial value or a validation failure.
            progressDialog?.dismiss()
            progressDialog = null
        }
    }

    private fun confirmSend(success: Boolean) {
        // Only a true value shows the notice; the view model posts nothing but true here.
        if (success) {
            showFragment(
                ConfirmDialog.newInstance(
                    getString(R.string.suggestion_send),
                    getString(R.string.ok),
                    "",
                    { _, _ -> onSendConfirmed() },
                    null,
                    "",
                    null,
                    false
                ),
                "validation_error"
            )
        }
    }

    /**
     * Runs from the notice's button, so the screen closes only after the user acknowledges that
     * sending succeeded.
     */
    private fun onSendConfirmed() {
        closeKeyboard(binding.emailField)
        finish()
    }

    private fun showAbuseWarning(typeIndex: Int?) {
        // Fires on every selectedType change, preselection included; index 5 maps to "abuse" and
        // shows the snackbar.
        if (FeedbackViewModel.typeValues[typeIndex!!] == "abuse") {
            BaseActivity.makeSnackbar(this, R.string.report_abuse_from_profile, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Extra keys here must match the keys onCreate reads, or the preselected type and banned mode
     * are ignored.
     */
    companion object IntentBuilder {
        fun createIntent(context: Context): Intent {
            return Intent(context, FeedbackActivity::class.java)
        }

        fun createPreselectedIntent(context: Context, preselectType: String): Intent {
            val intent = Intent(context, FeedbackActivity::class.java)
            intent.putExtra("preselected_type", preselectType)
            return intent
        }

        fun createBannedIntent(context: Context): Intent {
            val intent = Intent(context, FeedbackActivity::class.java)
            intent.putExtra("banned_mode", true)
            return intent
        }
    }
}
