/*
 * Turns captured or picked media into an activity result, or into a short transcoded video shown
 * in a preview. A video at a content URI is measured, trimmed to MAX_DURATION when it runs too
 * long, and re-encoded into a UUID-named mp4 under "temporary_capture". TranscodeCallback then
 * writes a JPEG thumbnail with the same UUID on a worker thread and posts a VideoPreviewFragment
 * through the activity's handler. processCapturedUri resolves the final file URI on a background
 * thread and posts setResult and finish back to the handler. The two flags are read from intent
 * extras in onCreate.
 */
package mobi.zalmerix.smax.ui

import com.google.android.material.snackbar.Snackbar
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import app.safety.DimensionUtils
import com.otaliastudios.transcoder.Transcoder
import com.otaliastudios.transcoder.TranscoderListener
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.capture.VideoPreviewFragment
import app.dialog.ProgressDialog
import com.otaliastudios.transcoder.source.DataSource
import com.otaliastudios.transcoder.source.ClipDataSource
import com.otaliastudios.transcoder.source.UriDataSource
import com.otaliastudios.transcoder.strategy.DefaultAudioStrategy
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategies

abstract class VideoCaptureActivity : BaseActivity(false, "", "") {

    /**
     * Set only in onCreate from the "video_allowed" extra, and true when the extra is absent.
     */
    var videoAllowed = true
        private set
    /**
     * Set only in onCreate from the "show_picture_preview" extra, and true when the extra is
     * absent.
     */
    var showPicturePreview = true
        private set
    var tempFile: File? = null
    /**
     * Only builds the path and does not create the file. Names follow VID_yyyyMMdd_HHmmss.mp4 or
     * PIC_yyyyMMdd_HHmmss.jpg, so two calls of the same type within one second produce the same
     * name.
     */
    fun createCaptureFile(isVideo: Boolean): File {
        val dst = getExternalFilesDir("temporary_capture")
        val fileName = String.format(
            if (isVideo) "VID_%s.mp4" else "PIC_%s.jpg",
            SimpleDateFormat(
                "yyyyMMdd_HHmmss",
                Locale.US
            ).format(Date())
        )
        return File(dst, fileName)
    }

    /**
     * Gallery picks (uploaded) keep their URI unchanged. The intent is built inside handler.post,
     * so setResult and finish run on the handler's thread rather than the worker thread.
     */
    private fun prepareResultUri(
        uploaded: Boolean,
        localFile: Uri,
        activity: VideoCaptureActivity,
        isVideo: Boolean
    ) {// Runs on a background thread; copies the file into the pictures dir when it is elsewhere
        val resultDst: Uri = if (uploaded) {
            localFile
        } else {
            val src = localFile.path!!
            val expectedRoot = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!.path
            var resultLocalFile: File? = null
            // A file already under the pictures dir is returned as it is. Any other file is copied
            // into that dir under its last path segment, for example temporary_capture/VID_x.mp4
            // becomes Pictures/VID_x.mp4.
            if (src.startsWith(expectedRoot)) {
                resultLocalFile = File(localFile.path)
            } else {
                resultLocalFile = File(
                    activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    localFile.lastPathSegment!!
                )

                val dst = resultLocalFile.path
                DimensionUtils.copyFile(localFile.path, dst);
            }
            Uri.fromFile(resultLocalFile)
        }
        activity.handler.post {
            val resultIntent = Intent()
            resultIntent.data = resultDst
            resultIntent.putExtra("is_video", isVideo)
            resultIntent.putExtra("from_gallery", uploaded)
            activity.setResult(Activity.RESULT_OK, resultIntent)
            activity.finish()
        }
    }

    /**
     * Resolves the result URI on a background thread and finishes the activity with it.
     *
     * @param data     - Local file URI.
     * @param isVideo  - Boolean flag if this file is video.
     * @param uploaded - Boolean flag if image was taken from gallery.
     */
    fun processCapturedUri(data: Uri, isVideo: Boolean, uploaded: Boolean) {
        val activity = this
        // The copy in prepareResultUri can be slow, so each call starts a fresh thread instead of
        // blocking the caller.
        Thread { prepareResultUri(uploaded, data, activity, isVideo) }.start()
    }

    /**
     * The computed tag only names the back-stack entry. The fragment itself is always tagged
     * "main" and replaces whatever is in content_frame.
     */
    fun showFragment(fragment: Fragment, addToBackStack: Boolean) {
        var tag = fragment.javaClass.canonicalName!!
        if (fragment.arguments != null) {
            tag += fragment.requireArguments().hashCode()
        }
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.content_frame, fragment, "main")
        if (addToBackStack) {
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }

    fun transcodeVideo(contentUri: Uri) {
        val dialog = ProgressDialog.newInstance(getString(R.string.video_processing), false);

        showFragment(dialog, "video_processing_progress");
        val fileUUID = UUID.randomUUID().toString()
        // The same UUID names the thumbnail in saveVideoThumbnail, which lets getThumbnailFile map
        // X.mp4 back to video_thumbs/X.jpg.
        val localFile = File(getExternalFilesDir("temporary_capture"), "$fileUUID.mp4")
        // Computed once and used both to choose trimming and to tell VideoPreviewFragment whether the
        // clip was cut.
        val isTooLong = isTooLong(this, contentUri, MAX_DURATION);

        transcodeAsync(
            this,
            contentUri,
            MAX_DURATION,
            isTooLong,
            localFile,
            TranscodeCallback(dialog, this, localFile, fileUUID, isTooLong)
        );
    }

    /**
     * Holds the state captured when transcoding starts, so each callback can finish the flow
     * without reading fields from the activity.
     */
    private class TranscodeCallback(
        private val dialog: ProgressDialog,
        private val activity: VideoCaptureActivity,
        private val localFile: File,
        private val fileUUID: String,
        private val isTooLong: Boolean
    ) : TranscoderListener {

        /**
         * Progress is ignored, so the dialog shows no percentage.
         */
        override fun onTranscodeProgress(progress: Double) {
        }
        override fun onTranscodeCompleted(value: Int) {
            dialog.dismiss()
            // Extracting the thumbnail and writing the file are blocking work, so they run off the
            // listener's thread before the UI step is posted back.
            Thread {
                saveThumbnailAndShow(activity, localFile, fileUUID, isTooLong)
            }.start()
        }

        override fun onTranscodeCanceled() = dialog.dismiss()

        /**
         * On failure no preview is shown; the user sees a snackbar and the exception is logged.
         */
        override fun onTranscodeFailed(exception: Throwable) {
            dialog.dismiss()
            BaseActivity.makeSnackbar(activity, R.string.video_transcoding_failed, Snackbar.LENGTH_SHORT).show();
            App.logException(exception);
        }

        private fun saveThumbnailAndShow(
            activity: VideoCaptureActivity,
            localFile: File,
            fileUUID: String,
            isTooLong: Boolean
        ) {
            val context = activity.applicationContext
            saveVideoThumbnail(context, localFile, fileUUID)
            // The fragment transaction is posted to the handler because this method runs on the
            // worker thread started in onTranscodeCompleted.
            activity.handler.post {
                showCapturedResult(
                    activity,
                    localFile,
                    isTooLong
                )
            }
        }

        private fun showCapturedResult(
            activity: VideoCaptureActivity,
            localFile: File,
            isTooLong: Boolean
        ) {
            val fileUri = Uri.fromFile(localFile)
            // isTooLong tells the preview whether the clip was cut at MAX_DURATION.
            val captureFragment = VideoPreviewFragment.newInstance(fileUri, false, isTooLong)
            // Added to the back stack, so Back returns to the fragment that was shown before the
            // preview.
            activity.showFragment(captureFragment, true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        videoAllowed = intent.getBooleanExtra("video_allowed", true)
        showPicturePreview =
            intent.getBooleanExtra("show_picture_preview", true)
    }

    override fun onPause() {
        super.onPause();

        // Remove the temporary capture directory.
        try {
            getExternalFilesDir("temporary_capture")?.delete();
        } catch (e: Exception) {
            App.logException(e);
        }

    }

    companion object {

        /**
         * Milliseconds, so 10000 means ten seconds.
         */
        private const val MAX_DURATION = 10000

        /**
         * Renders a MINI_KIND frame, compresses it to JPEG at quality 85 in memory, then writes
         * video_thumbs/<fileUUID>.jpg. When no frame can be made, compress is skipped and an empty
         * file is still written.
         */
        fun saveVideoThumbnail(context: Context, videoFile: File, fileUUID: String) {
            val thumbImage = ThumbnailUtils.createVideoThumbnail(
                videoFile.absolutePath,
                MediaStore.Images.Thumbnails.MINI_KIND
            )
            val thumbFile = File(context.getExternalFilesDir("video_thumbs"), "$fileUUID.jpg")
            val stream = ByteArrayOutputStream()
            thumbImage?.compress(Bitmap.CompressFormat.JPEG, 85, stream)
            val fileOutputStream = FileOutputStream(thumbFile)
            fileOutputStream.write(stream.toByteArray())
            fileOutputStream.flush()
            fileOutputStream.close()
        }

        fun getThumbnailFile(context: Context, videoFile: File): File {
            // replace changes every ".mp4" in the name, for example "abc.mp4" becomes "abc.jpg",
            // which matches the naming in saveVideoThumbnail.
            val thumbFileName =
                Uri.fromFile(videoFile).lastPathSegment
                    ?.replace(".mp4", ".jpg")
            return File(context.getExternalFilesDir("video_thumbs"), thumbFileName)
        }

        fun isTooLong(context: Context, contentUri: Uri, maxDuration: Int): Boolean {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(context, contentUri)
            // Duration metadata is in milliseconds. The !! throws when the source reports no
            // duration.
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!
                .toLong()
            // Allows 200 ms of slack: with maxDuration 10000, a 10150 ms clip is kept whole, while
            // a 10201 ms clip is too long.
            return duration > maxDuration + 200
        }

        fun transcodeAsync(
            context: Context,
            contentUri: Uri,
            maxDuration: Int,
            isTooLong: Boolean,
            localFile: File,
            transcodeListener: TranscoderListener
        ) {
            val normalDataSource: DataSource = UriDataSource(context, contentUri)
            val dataSource = if (isTooLong) {
                // The clip end is a position in microseconds while maxDuration is in milliseconds:
                // 10000 ms becomes 10,000,000 µs, and the 1000L keeps the product a Long.
                ClipDataSource(normalDataSource, 0L, maxDuration * 1000L)
            } else {
                normalDataSource
            }
            // Encoding is asynchronous. The output uses the 720x1280 video preset and mono audio,
            // and the outcome arrives only through the listener.
            Transcoder.into(localFile.path).addDataSource(dataSource)
                .setVideoTrackStrategy(DefaultVideoStrategies.for720x1280())
                .setAudioTrackStrategy(DefaultAudioStrategy.builder().channels(1).build())
                .setListener(transcodeListener)
                .transcode()
        }
    }
}
