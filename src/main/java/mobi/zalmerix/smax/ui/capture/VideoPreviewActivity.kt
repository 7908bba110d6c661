/*
 * Shows a single VideoPreviewFragment full screen for a URI carried as the intent's data.
 * createIntent packs the URI and a crop-hint flag, and onCreate unpacks them into the fragment.
 * showFragment swaps whatever fragment is in the content frame.
 */
package mobi.zalmerix.smax.ui.capture

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.ui.BaseActivity

class VideoPreviewActivity : BaseActivity(false, "", "") {

    fun showFragment(fr: Fragment, addToBackStack: Boolean) {
        var stackName = fr.javaClass.canonicalName!!
        if (fr.arguments != null) {
            // Appending the arguments' hash gives two instances of one fragment class different
            // back stack names.
            stackName += fr.requireArguments().hashCode()
        }

        supportFragmentManager.beginTransaction().apply {
            // The fixed "main" tag means only the latest fragment can be found by tag.
            replace(R.id.content_frame, fr, "main")
            if (addToBackStack) {
                addToBackStack(stackName)
            }
            commit()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        window.setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN)
         setContentView(R.layout.add_media_activity)

        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would duplicate it.
        if (savedInstanceState == null) {
            // Requires intent data, which createIntent always sets.
            showFragment(VideoPreviewFragment.newInstance(intent.data!!, true, intent.getBooleanExtra("show_crop_hint", false)), false)
        }
    }

    companion object {
        fun createIntent(context: Context, uri: Uri, showCropHint: Boolean): Intent {
            val intent = Intent(context, VideoPreviewActivity::class.java)
            intent.data = uri
            intent.putExtra("show_crop_hint", showCropHint)
            return intent
        }
    }
}
