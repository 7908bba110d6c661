/*
 * Lets the user set a four-character local code and switches the lock on. Each resume checks
 * access through canAccess. When that fails, a dialog either opens the premium screen or closes
 * this one. Saving requires the code field to hold exactly four characters and the confirmation to
 * match it. On success both preferences are written, the app is marked unlocked and the screen
 * finishes.
 */
package mobi.zalmerix.smax.ui.localpwd

import com.google.android.material.snackbar.Snackbar
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import app.databinding.LocalPwdSettingsBinding
import app.dialog.ConfirmDialog
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseActivity2
import mobi.zalmerix.smax.ui.premium.PremiumActivity

class LocalPwdSettingsActivity : BaseActivity2(true, "parametres", "code_perso", false), View.OnClickListener {

    private lateinit var binding: LocalPwdSettingsBinding

    /**
     * The positive button starts the premium screen without finishing this one, so onResume runs
     * canAccess again on return. The negative button closes this screen.
     */
    private fun showPremiumDialog() {
        showFragment(ConfirmDialog.newInstance(
                getString(R.string.pack_privacy_needed), getString(R.string.btn_ok), getString(R.string.btn_cancel),
                DialogInterface.OnClickListener { dialog, button ->
                    this.startActivity(PremiumActivity.newIntent(this, true, R.layout.premium_diapo_code))
                },
                DialogInterface.OnClickListener { dialog, button ->
                    finish()
                },
                false
        ), "premium")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSetLocalPwdValue -> {
                var pwd1 = binding.pwdEditText.text.toString()
                var pwd2 = binding.codeConfirmEditText.text.toString()
                // Only the length of pwdEditText is checked. pwd2 must equal it, so a
                // stored code is always 4 characters.
                when {
                    (pwd1.length == 4) ->
                        if (pwd1 == pwd2) {
                            // These are two separate edits, one for the value under
                            // local_pwd_value and one for the active flag under local_pwd_active.
                            // Each is applied on its own.
                            prefs
                                    .edit()
                                    .putString("local_pwd_value", pwd1)
                                    .apply()
                            prefs
                                    .edit()
                                    .putBoolean("local_pwd_active", true)
                                    .apply()
                            // Sets the same unlocked flag that the prompt screen sets on a correct
                            // code.
                            App.isUnlocked = true
                            BaseActivity.makeSnackbar(this, R.string.local_pwd_update_ok, Snackbar.LENGTH_SHORT)
                                    .show()
                            this.finish()
                        } else {
                            // For example, 1234 followed by 1235 lands here. Only the confirmation
                            // is cleared, so the first entry is kept.
                            showFragment(ConfirmDialog.newInstance(getString(R.string.local_pwd_confirm_not_matching), getString(R.string.btn_ok), "", null, null, true), "error")
                            binding.codeConfirmEditText.text.clear()
                        }
                    else -> {
                        // For example, 123 reaches this branch whatever the confirmation holds,
                        // and both fields are cleared.
                        showFragment(ConfirmDialog.newInstance(getString(R.string.local_pwd_must_be_4_digits), getString(R.string.btn_ok), "", null, null, true), "error")
                        binding.codeConfirmEditText.text.clear()
                        binding.pwdEditText.text.clear()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.local_pwd_settings_activity)
        binding = LocalPwdSettingsBinding.inflate(layoutInflater)
        binding.setListener(this)
        setContentView(binding.root)
        binding.setPwdButton.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        if (!canAccess(this)) {
            showPremiumDialog()
        }
    }

    override fun onMessageReceived(from: String, messagId: String) {
    }

    override fun onChatOpened() {
    }

    companion object {
        /**
         * Returns true if any one of these holds: an active subscription, the packprivacy
         * preference, or the own profile's gender equal to "f". They are checked in that order, so
         * the profile is only read when the first two are false.
         */
        fun canAccess(a: BaseActivity): Boolean {
            return a.isSubscribed() || a.prefs.getBoolean("packprivacy", false)
                    || App.profileSelf!!.gender == "f"
        }
    }
}
