/*
 * Handles transcoder events for a gallery video. On success it saves a thumbnail on a new
 * background thread, then posts back to the activity's main handler to open the preview with
 * request code 107. The activity answers that result by uploading captureUri. Cancel only closes
 * the progress dialog, and failure also shows a snackbar and logs the exception.
 */
package mobi.zalmerix.smax.ui.editportfolio

import com.google.android.material.snackbar.Snackbar
import android.net.Uri
import app.dialog.ProgressDialog
import com.otaliastudios.transcoder.TranscoderListener
import java.io.File
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.VideoCaptureActivity
import mobi.zalmerix.smax.ui.capture.VideoPreviewActivity

internal class VideoTranscodeCallback(
    private val progressDialog: ProgressDialog,
    private val activity: EditPortfolioActivity,
    private val localFile: File,
    private val fileUUID: String,
    private val contentUri: Uri,
    private val isTooLong: Boolean
) :
    TranscoderListener {

    override fun onTranscodeProgress(progress: Double) {
    }

    override fun onTranscodeCompleted(i: Int) {
        progressDialog.dismiss()
        // Saving the thumbnail runs on its own thread. The preview launch is then posted back
        // through mainHandler so it runs on the main thread.
        Thread { transcodeAndSave(activity, localFile, fileUUID, contentUri, isTooLong) }.start()
    }

    override fun onTranscodeCanceled() {
        progressDialog.dismiss()
    }

    override fun onTranscodeFailed(exception: Throwable) {
        progressDialog.dismiss()
        BaseActivity.makeSnackbar(activity, R.string.video_transcoding_failed, Snackbar.LENGTH_SHORT).show()
        App.logException(exception)
    }

    private fun transcodeAndSave(
        activity: EditPortfolioActivity,
        localFile: File,
        fileUUID: String,
        contentUri: Uri,
        isTooLong: Boolean
    ) {
        VideoCaptureActivity.saveVideoThumbnail(activity.applicationContext, localFile, fileUUID)

        // Open Preview
        activity.mainHandler.post {
            openVideoPreview(activity, contentUri, isTooLong)
        }
    }

    private fun openVideoPreview(activity: EditPortfolioActivity, contentUri: Uri, isTooLong: Boolean) {
        // The preview gets the original source uri and the isTooLong flag, not localFile.
        val intent = VideoPreviewActivity.createIntent(activity.applicationContext, contentUri, isTooLong)
        // Request code 107 sends the preview result to the upload branch of onActivityResult.
        activity.startActivityForResult(intent, 107)
    }
}
