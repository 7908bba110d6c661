/*
 * Gates the app behind the locally stored code. Each resume clears and focuses the input, and a
 * tap on the button compares the trimmed entry with the value saved under local_pwd_value. A match
 * sets App.isUnlocked and closes the screen. Anything else shows an error dialog and leaves the
 * entry as typed.
 */
package mobi.zalmerix.smax.ui.localpwd

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import app.databinding.LocalPwdPromptBinding
import app.dialog.ConfirmDialog
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.BaseActivity2

class LocalPwdPromptActivity : BaseActivity2(true, "parametres", "code_perso", false), View.OnClickListener {
    private lateinit var binding: LocalPwdPromptBinding

    private fun showWrongPwdDialog() {
        showFragment(ConfirmDialog.newInstance(getString(R.string.error_local_pwd), getString(R.string.btn_ok), "", null, null, true), "error_pwd")
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnLocalPwd -> {
                var pwd2 = prefs.getString("local_pwd_value", "")
                var pwd = binding.editText.text.toString()

                // trims spaces and control characters
                if (pwd2 == pwd.trim { it <= ' ' }) {
                    App.isUnlocked = true
                    this.finish()
                } else {
                    showWrongPwdDialog()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = LocalPwdPromptBinding.inflate(layoutInflater)
        binding.setListener(this)
        setContentView(binding.root)
        binding.button.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so a code typed before leaving the screen is wiped when the
        // screen returns.
        binding.editText.setText("")
        // Forces the soft keyboard open whenever the field gains focus, and the requestFocus call
        // below triggers this at once.
        binding.editText.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                this@LocalPwdPromptActivity.window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }
        }
        binding.editText.requestFocus()
    }

    override fun onMessageReceived(from: String, messagId: String) {
    }

    override fun onChatOpened() {
    }

    companion object
}
