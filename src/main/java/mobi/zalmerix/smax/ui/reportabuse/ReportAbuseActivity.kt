/*
 * Shows a form for reporting a profile, with one radio button per reason held by the view model.
 * The layout is bound to the view model and observes it from this activity. The view model's
 * events drive the screen: finishedEvent sets RESULT_OK and closes it, loading shows or dismisses
 * a progress dialog, toastEvent shows a snackbar, and exceptionEvent goes to handleError. The
 * activity must be started with both extras that createIntent puts in, because onCreate
 * force-unwraps them.
 */
package mobi.zalmerix.smax.ui.reportabuse

import com.google.android.material.snackbar.Snackbar
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.RadioGroup
import report.ReportViewModel
import app.safety.DimensionUtils
import app.databinding.ReportAbuseBinding
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseActivity2
import mobi.zalmerix.smax.view.RadioButtonWithPaddingFix
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.dialog.ProgressDialog

class ReportAbuseActivity : BaseActivity2(true, "parametres", "suggestions", false) {

    private lateinit var binding: ReportAbuseBinding
    private val viewModel: ReportViewModel by viewModel()

    private var progressDialog: ProgressDialog? = null

    companion object {
        /**
         * Stores pid and username under the keys that onCreate reads back, so launching through
         * this method fills both required extras.
         */
        fun createIntent(context: Context, pid: String, username: String): Intent {
            val bundle = Bundle()
            bundle.putString("profile_id", pid)
            bundle.putString("username", username)

            val reportIntent = Intent(context, ReportAbuseActivity::class.java)
            reportIntent.putExtras(bundle)
            return reportIntent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ReportAbuseBinding.inflate(layoutInflater).apply {
            handler = viewModel
            lifecycleOwner = this@ReportAbuseActivity
        }
        setContentView(binding.root)

        // Throws if the intent lacks either extra or either value is null.
        viewModel.setReportedProfile(intent.extras!!.getString("profile_id")!!, intent.extras!!.getString("username")!!)

        viewModel.finishedEvent.observe(this) {
            setResult(RESULT_OK)
            finish()
        }
        viewModel.exceptionEvent.observe(this) { exception ->
            this.handleError(exception)
        }
        viewModel.toastEvent.observe(this) { text ->
            val snackbar = BaseActivity.makeSnackbar(this, text!!, Snackbar.LENGTH_SHORT)
            snackbar.show()
        }
        viewModel.loading.observe(this) { loading ->
            if (loading!!) {
                // The reference is kept so that a later false value can dismiss this dialog.
                progressDialog = ProgressDialog.newInstance(getString(R.string.send_in_progress), false).also { showFragment(it, "progress") }
            } else {
                progressDialog?.dismiss()
            }
        }

        // Ids start at 1 and go up by one per reason, so a third reason gets id 3. Only the first
        // button, with id 1, starts checked.
        var idRadioButton = 1
        // One LayoutParams object with a 1dp margin on each side is passed to every addView call.
        val layoutParams = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT)
        val margin = DimensionUtils.dpToPx(this, 1)
        layoutParams.setMargins(margin, margin, margin, margin)

        for (reason in viewModel.reasons) {
            val radioButton = layoutInflater.inflate(R.layout.report_reason_radiobutton, binding.reasonGroup, false) as RadioButtonWithPaddingFix
            radioButton.id = idRadioButton
            // The reason's key is stored as the tag and its value is used as the label. The view
            // model is the listener for each button's checked changes.
            radioButton.tag = reason.key
            radioButton.setText(reason.value)
            if (idRadioButton == 1) {
                radioButton.isChecked = true
            }
            radioButton.setOnCheckedChangeListener(viewModel)
            binding.reasonGroup.addView(radioButton, layoutParams)
            idRadioButton++
        }
    }

    override fun onMessageReceived(from: String, messagId: String) {
        //not used
    }

    override fun refreshData() {
        //not used
    }
}
