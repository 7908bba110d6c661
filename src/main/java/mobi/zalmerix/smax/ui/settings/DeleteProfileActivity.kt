/*
 * Builds a profile-deletion screen where the user picks a reason, confirms, and the view model
 * performs the deletion. onCreate adds the reason radio buttons at runtime from a gender-specific
 * map. Each button's tag is its reason code. onCheckedChanged tracks the chosen button and shows
 * or hides the free-text field. onClick checks the choice before confirmDelete opens a dialog
 * whose OK calls deleteProfile. Observers on the view model then show progress, an error dialog,
 * or restart the app at Launch.
 */
package mobi.zalmerix.smax.ui.settings

import com.google.android.material.snackbar.Snackbar
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioGroup
import androidx.lifecycle.Observer
import app.databinding.DeleteProfileActivityBinding
import app.dialog.ConfirmDialog
import app.dialog.ProgressDialog
import app.safety.DimensionUtils
import app.settings.SettingsViewModel
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.Launch
import mobi.zalmerix.smax.ui.BaseActivity2
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.view.RadioButtonWithPaddingFix
import org.koin.androidx.viewmodel.ext.android.viewModel

class DeleteProfileActivity : BaseActivity2(true, "parametres", "supprimer_profil", false),
    View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    private val viewModel: SettingsViewModel by viewModel()
    private var progressDialog: ProgressDialog? = null
    private lateinit var binding: DeleteProfileActivityBinding
    /**
     * Stays null until a button is first checked, and onClick treats null as no reason chosen.
     */
    private var selectedReasonButton: CompoundButton? = null

    override fun onMessageReceived(from: String, messagId: String) {}

    /**
     * The group calls this for both the button being unchecked and the one being checked, so only
     * the checked one updates the selection. "o" toggles the text field on either change. "n" also
     * offers to open SettingsActivity, and the selection stays "n" either way.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) selectedReasonButton = buttonView
        if (buttonView.tag == "o") {
            if (isChecked) {
                binding.otherReason.visibility = View.VISIBLE
            } else {
                binding.otherReason.visibility = View.GONE
            }
        } else if (isChecked && buttonView.tag == "n") {
            showFragment(
                ConfirmDialog.newInstance(
                    getString(R.string.ask_for_remove_notifications),
                    getString(R.string.btn_ok),
                    getString(R.string.btn_cancel),
                    { _, _ ->
                        startActivity(Intent(this, SettingsActivity::class.java))
                    },
                    null,
                    "",
                    null,
                    true
                ), "set_notifs"
            )
        }
    }

    override fun onChatOpened() {}

    override fun onClick(v: View) {
        if (v.id == R.id.btnOK) {
            val button = selectedReasonButton
            // TextUtils.isEmpty only rejects zero-length text, so an "o" reason made only of
            // spaces passes.
            if (button == null
                || (button.tag == "o"
                        && TextUtils.isEmpty(binding.otherReason.text.toString()))
            ) {
                BaseActivity.makeSnackbar(this, R.string.reason_is_mandatory, Snackbar.LENGTH_SHORT).show()
            } else {
                confirmDelete()
            }
        }
    }

    private fun confirmDelete() {
        // Add credits amount to message
        var credits = 0
        // With no counters the total stays 0, and that value is passed to String.format as the
        // argument.
        if (App.profileSelf!!.creditsCounters != null) {
            credits = App.profileSelf!!.creditsCounters!!.total
        }
        var msg = getString(R.string.confirm_profil_delete)
        msg = String.format(msg, credits)
        if (App.profileSelf!!.isLoyalCustomer) {
            // trimIndent drops the blank first and last lines and the shared indent, leaving
            // "\n\n" plus the warning, so the warning follows one empty line.
            msg += """
                
                
                ${getString(R.string.loyal_customer_delete_profile_credits_warning)}
                """.trimIndent()
        }
        showFragment(
            ConfirmDialog.newInstance(
                msg,
                getString(R.string.btn_ok),
                getString(R.string.btn_cancel),
                { dialog, which ->
                    val tag = selectedReasonButton!!.tag as String
                    viewModel.deleteProfile(
                        tag,
                        binding.otherReason.text.toString()
                    )
                },
                null,
                "",
                null,
                true
            ), "confirm_delete"
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The field must be set before addReasonOption, which adds to binding.reasonGroup.
        // lifecycleOwner lets the layout's bindings follow LiveData.
        val binding = DeleteProfileActivityBinding.inflate(layoutInflater)
        binding.viewModel = viewModel
        this.binding = binding
        binding.lifecycleOwner = this
        setContentView(binding.root)
        // Any gender other than "f", including null, gets the male list.
        var reasons = maleReasons
        if (App.profileSelf!!.gender == "f") {
            reasons = femaleReasons
        }
        findViewById<View>(R.id.btnOK)!!.setOnClickListener(this)
        binding.otherReason.visibility = View.GONE
        // One LayoutParams instance is shared by every button, with 5 dp converted to pixels for
        // all four margins.
        val option = RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val margin = DimensionUtils.dpToPx(this, 5)
        option.setMargins(margin, margin, margin, margin)
        // Only the map keys are shuffled. "x" is always first and "o" always last, giving seven
        // buttons around the five shuffled ones.
        val keys = ArrayList(reasons.keys)
        keys.shuffle()
        addReasonOption(option, "x", R.string.no_reason)
        for (key in keys) {
            addReasonOption(option, key, reasons[key]!!)
        }
        addReasonOption(option, "o", R.string.other)

        viewModel.errorEvent.observe(this, Observer<Exception> {
            showFragment(
                ConfirmDialog.newInstance(
                    getString(R.string.error_server_incorrect_response),
                    getString(R.string.ok),
                    "",
                    null,
                    null,
                    "",
                    null,
                    true
                ), "error"
            )
        })

        viewModel.logoutEvent.observe(this, Observer<Boolean> {
            if (it) {
                BaseActivity.makeSnackbar(this, R.string.account_deleted, Snackbar.LENGTH_LONG).show()
                val intent = Intent(this, Launch::class.java)
                // CLEAR_TASK with NEW_TASK removes this task's activities and starts Launch as the
                // new root, so back cannot return here.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        })

        viewModel.deleting.observe(this, Observer {
            if (it!!) {
                // The dialog is kept in a field so that a later false emission can dismiss it. A
                // false before any true dismisses nothing.
                progressDialog = ProgressDialog.newInstance(getString(R.string.delete_progress), false)
                showFragment(progressDialog, "delete_profile")
            } else {
                progressDialog?.dismiss()
            }
        })
    }

    private fun addReasonOption(option: RadioGroup.LayoutParams, tag: String, label: Int) {
        // The view is inflated without a parent, so its layout comes from the option params passed
        // to addView.
        val button = layoutInflater.inflate(R.layout.delete_account_reason, null) as RadioButtonWithPaddingFix
        button.setText(getString(label))
        button.tag = tag
        button.setOnCheckedChangeListener(this)
        binding.reasonGroup.addView(button, option)
    }

    companion object {
        /**
         * The keys are reason codes sent to deleteProfile. "p" exists only for men and "v" only
         * for women.
         */
        private val maleReasons = mutableMapOf<String, Int>().apply {
            put("d", R.string.i_found_woman_of_my_life)
            put("i", R.string.i_dont_find_woman)
            put("p", R.string.i_want_to_create_another_account)
            put("n", R.string.i_dont_want_notifications)
            put("a", R.string.too_much_ads)
        }
        private val femaleReasons = mutableMapOf<String, Int>().apply {
            put("d", R.string.i_found_man_of_my_life)
            put("i", R.string.i_dont_find_man)
            put("v", R.string.i_received_too_much_messages)
            put("n", R.string.i_dont_want_notifications)
            put("a", R.string.too_much_ads)
        }
    }
}
