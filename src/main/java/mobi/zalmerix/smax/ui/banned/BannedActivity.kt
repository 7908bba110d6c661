/*
 * Shows the screen for a banned account, which offers three exits. Close opens the launcher's home
 * screen and finishes this activity. The CGU button shows a CguFragment over the screen with the
 * tag "cgu". Contact opens the feedback screen through the intent built by
 * FeedbackActivity.createBannedIntent.
 */
package mobi.zalmerix.smax.ui.banned

import android.content.Intent
import android.os.Bundle
import android.view.View

import app.databinding.BannedActivityBinding

import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.feedback.FeedbackActivity

import app.dialog.CguFragment

class BannedActivity : BaseActivity(false, "", "") {

    private lateinit var binding: BannedActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = BannedActivityBinding.inflate(layoutInflater)
        binding.lifecycleOwner = this
        setContentView(binding.root)

        binding.btnClose.setOnClickListener {
            onHomeClick(it)
        }

        binding.btnCGU.setOnClickListener {
            onCguClick(it)
        }

        binding.btnContact.setOnClickListener {
            onFeedbackClick(it)
        }
    }

    private fun goToHome() {
        // Opens the launcher's home screen in a new task. finish() then removes this activity, so
        // the banned screen is not kept on top of the app's back stack.
        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(homeIntent)
        finish()
    }

    private fun onHomeClick(view: View) {
        goToHome()
    }

    private fun onCguClick(view: View) {
        this.showFragment(CguFragment(), "cgu")
    }

    private fun onFeedbackClick(view: View) {
        startActivity(FeedbackActivity.createBannedIntent(this))
    }
}
