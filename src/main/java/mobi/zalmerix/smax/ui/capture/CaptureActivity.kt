/*
 * Hosts full-screen capture: on creation it exits early when no camera exists, restores a pending
 * file path from saved state, picks a camera index, then shows CaptureFragment and, if a file was
 * restored, a preview on top. The camera index persists through preferences across launches, and
 * the file path through the instance state bundle across recreation. pickMedia opens the system
 * document picker under request code 108, and onActivityResult routes each picked item to
 * transcoding or to direct processing depending on its MIME type.
 */
package mobi.zalmerix.smax.ui.capture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.Camera.CameraInfo
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import capture.CaptureFragment
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.ui.VideoCaptureActivity
import java.io.File

class CaptureActivity : VideoCaptureActivity() {


    private fun hasCamera(): Boolean {
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }
    fun pickMedia() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
        }
        // Anything other than true, including null, limits the picker to images.
        if(videoAllowed == true) {
            // The wildcard type is narrowed by EXTRA_MIME_TYPES to images and videos.
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        } else {
            intent.type = "image/*"
        }
        startActivityForResult(intent, 108)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        if (requestCode == 108 && resultCode == Activity.RESULT_OK) {
            if(resultData != null) {
                // If getType returns null, the comparison is false and the item goes to
                // processCapturedUri as a non-video.
                if(contentResolver.getType(resultData!!.data!!)?.contains("video") == true) {
                    transcodeVideo(resultData!!.data!!)
                } else {
                    processCapturedUri(resultData!!.data!!, false, true)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        window.setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.add_media_activity)
        // Gallery access is the inverse of the picture_capture_only extra, defaulting to enabled
        // when the extra is absent.
        galleryEnabled = !intent.getBooleanExtra("picture_capture_only", false)
        if (!hasCamera()) {
            Toast.makeText(this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("file")) {
            tempFile = File(savedInstanceState.getString("file")!!)
        }

        // Without a stored choice, prefer the front camera
        if (prefs.contains("current_camera_id")) {
            // The default of 0 only applies if the key exists without an int value.
            cameraIndex = prefs.getInt("current_camera_id", 0)
        } else {
            val info = CameraInfo()
            Camera.getCameraInfo(cameraIndex, info)
            // Only one alternative is tried: with two cameras and camera 0 facing back, the index
            // becomes (0 + 1) % 2 = 1; with a single camera it stays at 0.
            if (info.facing != CameraInfo.CAMERA_FACING_FRONT) {
                cameraIndex = (cameraIndex + 1) % Camera.getNumberOfCameras()
            }
        }

        showFragment(CaptureFragment(), false)

        if (tempFile != null) {
            // Added after CaptureFragment so the restored preview replaces it in the content area.
            showFragment(VideoPreviewFragment.newInstance(Uri.fromFile(tempFile!!), false, false), false)
        }
    }

    /**
     * Starts at 0, is read from preferences in onCreate and written back in onPause.
     */
    var cameraIndex = 0

    var galleryEnabled = true
        private set

    override fun onPause() {
        super.onPause()
        prefs.edit().putInt("current_camera_id", cameraIndex).apply()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (tempFile != null) {
            outState.putString("file", tempFile!!.path)
        }
    }

    companion object {
        /**
         * Of these extras, onCreate here reads only picture_capture_only.
         */
        fun createIntent(context: Context, videoAllowed: Boolean, pictureCaptureOnly: Boolean, showPicturePreview: Boolean): Intent {
            val intent = Intent(context, CaptureActivity::class.java)
            intent.putExtra("video_allowed", videoAllowed)
            intent.putExtra("show_picture_preview", showPicturePreview)
            intent.putExtra("picture_capture_only", pictureCaptureOnly)
            return intent
        }
    }
}
