package app.safety

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Copies the whole stream into the file at path, replacing it, and closes the stream. A null
 * stream or path throws IOException.
 */
@Throws(IOException::class)
fun copyStream(input: InputStream?, path: String?) {
    if (input == null || path == null) throw IOException("Nothing to copy")
    input.use { src -> FileOutputStream(path).use { dst -> src.copyTo(dst) } }
}

/**
 * Small shared helpers: sizes, durations, versions, files, images and device checks.
 */
object DimensionUtils {

    /** dp to whole pixels with the density of the context (the system's when there is none). */
    fun dpToPx(context: Context?, dp: Int): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        return (dp * density).roundToInt()
    }

    /**
     * Dotted versions compared number by number, a missing part counting as 0: negative when a is
     * lower than b, 0 when equal, positive when higher. "86.6" against "86.10" is negative.
     */
    fun compareVersions(a: String?, b: String?): Int {
        val pa = (a ?: "").split('.')
        val pb = (b ?: "").split('.')
        for (i in 0 until max(pa.size, pb.size)) {
            val na = pa.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val nb = pb.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (na != nb) return na.compareTo(nb)
        }
        return 0
    }

    /** The last path segment of a URL, without query or fragment. */
    fun fileName(url: String): String = url.substringBefore('#').substringBefore('?').substringAfterLast('/')

    /**
     * Seconds as "m:ss", or "mm:ss" when padMinutes is set; from one hour on "h:mm:ss".
     * 125 gives "2:05", or "02:05" padded; 3725 gives "1:02:05".
     */
    fun formatDuration(seconds: Long, padMinutes: Boolean = false): String {
        val s = max(seconds, 0L)
        val h = s / 3600
        val m = (s % 3600) / 60
        val sec = s % 60
        return when {
            h > 0 -> String.format("%d:%02d:%02d", h, m, sec)
            padMinutes -> String.format("%02d:%02d", m, sec)
            else -> String.format("%d:%02d", m, sec)
        }
    }

    fun hideView(view: View) {
        view.visibility = View.GONE
    }

    /** True on an emulator, read from the Build fields. */
    fun isEmulator(): Boolean {
        return (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE == "goldfish"
                || Build.HARDWARE == "ranchu"
                || Build.PRODUCT.startsWith("sdk")
                || Build.PRODUCT == "google_sdk"
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")))
    }

    /** Whether the app holds the foreground-service permission (a runtime matter from API 28). */
    fun isForegroundServiceAllowed(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.P || ContextCompat.checkSelfPermission(
            context, Manifest.permission.FOREGROUND_SERVICE
        ) == PackageManager.PERMISSION_GRANTED

    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo ?: return false
        return info.isAvailable && info.isConnected
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Throws(IOException::class)
    fun copyFile(srcPath: String?, dstPath: String?) {
        if (srcPath == null) throw IOException("No source")
        copyStream(FileInputStream(srcPath), dstPath)
    }

    @Throws(IOException::class)
    fun copyToFile(input: InputStream?, path: String?) = copyStream(input, path)

    /**
     * Decodes the picture at uri, turns it upright from its EXIF orientation, scales it down to fit
     * maxWidth x maxHeight (never up) and writes it as JPEG to outPath. An unreadable picture
     * throws IOException.
     */
    @Throws(IOException::class)
    fun resizeImage(context: Context, uri: Uri?, outPath: String, maxWidth: Int, maxHeight: Int) {
        if (uri == null) throw IOException("No picture")
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("Not a picture: $uri")
        val rotation = resolver.openInputStream(uri).use { stream ->
            if (stream == null) 0 else when (ExifInterface(stream).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        }
        // Width and height as they stand once the picture is upright.
        val (w, h) = if (rotation % 180 == 0) bounds.outWidth to bounds.outHeight else bounds.outHeight to bounds.outWidth
        var sample = 1
        while (w / (sample * 2) >= maxWidth && h / (sample * 2) >= maxHeight) sample *= 2
        val decoded = resolver.openInputStream(uri).use {
            BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sample })
        } ?: throw IOException("Not a picture: $uri")
        val scale = minOf(1f, maxWidth.toFloat() / (w / sample), maxHeight.toFloat() / (h / sample))
        val matrix = Matrix().apply {
            postRotate(rotation.toFloat())
            postScale(scale, scale)
        }
        val result = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        File(outPath).outputStream().use { result.compress(Bitmap.CompressFormat.JPEG, 85, it) }
    }
}
