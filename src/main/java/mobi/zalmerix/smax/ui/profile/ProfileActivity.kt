/*
 * Opens a single profile screen from either a profile id with its pseudo or a whole Profile
 * serialized to JSON. The companion factories write these as intent extras, and each shorter
 * variant passes the fixed biContext "profile" to its tagged form. On first creation onCreate
 * reads the extras back and adds one ProfileFragment built by the matching factory, choosing the
 * serialized form whenever a profile extra is present. The two message callbacks are left empty.
 */
package mobi.zalmerix.smax.ui.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.ui.BaseActivity2

class ProfileActivity : BaseActivity2(false, "", "", false) {

    companion object FACTORY {
        fun createIntent(context: Context, pid: String, pseudo: String, hasChat: Boolean, goToPrivatePicture: Boolean): Intent {
            return createIntentWithBiContext(context, pid, pseudo, hasChat, goToPrivatePicture, "profile")
        }

        /**
         * The hasChat argument is stored under the key fromChat, which is the key onCreate reads
         * for the pid-based fragment.
         */
        fun createIntentWithBiContext(context: Context, pid: String, pseudo: String, hasChat: Boolean, goToPrivatePicture: Boolean, biContext: String): Intent {
            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra("pid", pid)
            intent.putExtra("pseudo", pseudo)
            intent.putExtra("fromChat", hasChat)
            intent.putExtra("goToPrivatePicture", goToPrivatePicture)
            intent.putExtra("biContext", biContext)
            return intent
        }

        fun createProfileIntent(context: Context, profile: Profile): Intent {
            return createProfileIntentTagged(context, profile, "profile")
        }

        /**
         * No portfolioPosition is written here, so onCreate falls back to position 0 for intents
         * built this way.
         */
        fun createProfileIntentTagged(context: Context, profile: Profile, biContext: String): Intent {
            val intent = Intent(context, ProfileActivity::class.java)
            // The profile travels as a JSON string from App.gson, and the !! throws if that
            // instance has not been set.
            intent.putExtra("profile", App.gson!!.toJson(profile))
            intent.putExtra("biContext", biContext)
            return intent
        }

        fun createProfileIntentAtPosition(context: Context, profile: Profile, biContext: String, portfolioPosition: Int): Intent {
            val intent = Intent(context,ProfileActivity::class.java)
            intent.putExtra("profile", App.gson!!.toJson(profile))
            intent.putExtra("biContext", biContext)
            intent.putExtra("portfolioPosition",portfolioPosition)
            return intent
        }

        fun createPrivatePictureIntent(context: Context, profile: Profile, hasChat: Boolean, goToPrivatePicture: Boolean): Intent {
            return createPrivatePictureIntentTagged(context, profile, hasChat, goToPrivatePicture, "profile")
        }

        fun createPrivatePictureIntentTagged(context: Context, profile: Profile, hasChat: Boolean, goToPrivatePicture: Boolean, biContext: String): Intent {
            val intent = Intent(context, ProfileActivity::class.java)
            intent.putExtra("profile", App.gson!!.toJson(profile))
            intent.putExtra("fromChat", hasChat)
            intent.putExtra("goToPrivatePicture", goToPrivatePicture)
            intent.putExtra("biContext", biContext)
            return intent
        }
    }

    override fun onMessageReceived(from: String, messagId: String) {
    }

    /**
     * Adds rather than replaces into the content container, so each call stacks another fragment,
     * and a null fragment throws on the !!.
     */
    fun addFragment(fragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.content, fragment!!)
        transaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_activity)
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // again here would put a second copy on screen.
        if (savedInstanceState != null) return
        // For example, an intent from createProfileIntentAtPosition with position 4 yields a
        // profile-based fragment opened at portfolio position 4, while one from createIntent
        // yields the pid-based fragment.
        if (intent.hasExtra("profile")) {
            addFragment(ProfileFragment.newProfileInstance(
                    intent.getStringExtra("profile"),
                    intent.getStringExtra("biContext"),
                    intent.getIntExtra("portfolioPosition", 0),
                    intent.getBooleanExtra("goToPrivatePicture", false)))
        } else {
            addFragment(ProfileFragment.newPidInstance(
                    intent.getStringExtra("pid"),
                    intent.getStringExtra("pseudo"),
                    intent.getBooleanExtra("fromChat", false),
                    intent.getBooleanExtra("goToPrivatePicture", false),
                    intent.getStringExtra("biContext")))
        }
    }

    override fun onChatOpened() {}
}
