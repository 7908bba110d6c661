package mobi.zalmerix.smax.ui.capture

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.hardware.Camera
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import capture.CapturePreviewFragment
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.HostTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowContentResolver

/**
 * The capture screen hands back a picture of the device. Camera frames cannot be had
 * under Robolectric, so the pictures come from the device's gallery and files.
 */
class CaptureTest : HostTest() {

    /** The device's media store, holding one picture. */
    class MediaStoreWithOnePicture(private val picture: File) : ContentProvider() {
        /**
         * Returning true reports the provider as loaded.
         */
        override fun onCreate() = true
        /**
         * Every query, whatever its uri, projection or selection, answers the same single row with
         * id 42, type image/jpeg and orientation 0. So the strip holds one picture.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(arrayOf("_id", "mime_type", "date_added", "orientation")).apply { addRow(arrayOf(42L, "image/jpeg", 0L, 0)) }
        /**
         * Any uri opens the same file read-only, so the thumbnail and the full picture both come
         * from it.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY)
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Writes are refused: insert answers null, and delete and update touch no rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * Writes a 64 by 48 RGB JPEG into the cache directory, overwriting the same file on each call,
     * and returns that file.
     */
    private fun picture() = File(app.cacheDir, "picture.jpg").also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }

    /** A device with a front camera. */
    @Before
    fun camera() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        // Camera 0 is registered as front-facing, next to the camera feature flag, so the screen
        // finds a camera to list.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
    }

    /** The capture screen as the chat opens it for a picture (request 106). */
    private fun openCapture(): CaptureActivity {
        signIn("Alice", "f")
        return Robolectric.buildActivity(CaptureActivity::class.java, CaptureActivity.createIntent(app, true, false, true)).setup().get()
    }

    private fun assertHandsBack(capture: CaptureActivity, picture: Uri) {
        assertTrue(waitFor { capture.isFinishing })
        val result = shadowOf(capture).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(capture).resultCode)
        // The three values are compared as one list, so a failure shows them all together. Each
        // extra's default is the opposite of the expected value, so a missing extra fails.
        assertEquals(listOf(picture, false, true),
            listOf(result.data, result.getBooleanExtra("is_video", true), result.getBooleanExtra("from_gallery", false)))
    }

    @Test
    fun aPictureOfTheGalleryStripIsPreviewedThenHandedBack() {
        // Registering under MediaStore.AUTHORITY sends the screen's media-store queries and file
        // opens to the stub above.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, MediaStoreWithOnePicture(picture()))
        val capture = openCapture()

        val strip = capture.findViewById<RecyclerView>(R.id.rvGallery)!!
        assertTrue(waitFor { strip.findViewHolderForAdapterPosition(0) != null })
        strip.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(waitFor { capture.supportFragmentManager.findFragmentByTag("main") is CapturePreviewFragment })
        capture.supportFragmentManager.findFragmentByTag("main")!!.requireView().findViewById<View>(R.id.btnSend)!!.performClick()

        // The expected uri is the external images uri with the stub's row id 42 appended.
        assertHandsBack(capture, Uri.parse("content://media/external/images/media/42"))
    }

    @Test
    fun aFilePickedFromTheDeviceIsHandedBack() {
        val capture = openCapture()
        capture.findViewById<View>(R.id.btnFileManager)!!.performClick()
        val pick = shadowOf(capture).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.action)

        val file = Uri.fromFile(picture())
        // receiveResult answers as the document picker would. The screen must still hand the file
        // back with from_gallery true.
        shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(file))
        assertHandsBack(capture, file)
    }
}
