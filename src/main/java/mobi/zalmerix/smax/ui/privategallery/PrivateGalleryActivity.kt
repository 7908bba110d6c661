/*
 * Hosts a private gallery screen: the activity inflates the add_media_activity layout and shows a
 * PrivateGalleryFragment through the inherited showFragment, and its companion builds the launch
 * intent.
 */
package mobi.zalmerix.smax.ui.privategallery

import af.PrivateGalleryFragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.ui.VideoCaptureActivity

class PrivateGalleryActivity : VideoCaptureActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_media_activity)
        showFragment(PrivateGalleryFragment(), false)
    }

    companion object {
        /**
         * Packs the two flags as boolean extras under the keys video_allowed and
         * show_picture_preview, so any code reading them must use these exact keys.
         */
        fun createIntent(context: Context, isVideoAllowed: Boolean, showPicturePreview: Boolean): Intent {
            val intent = Intent(context, PrivateGalleryActivity::class.java)
            intent.putExtra("video_allowed", isVideoAllowed)
            intent.putExtra("show_picture_preview", showPicturePreview)
            return intent
        }
    }
}
