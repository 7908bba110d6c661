/*
 * Wraps a Retrofit instance to expose the ProfileApi service, and groups the HTTP status codes and
 * error-body phrases that ApiErrorLogger matches against. downloadFile picks a target in the app's
 * files directory and hands off to downloadToFile. downloadToFile reuses one lazily created
 * OkHttpClient across calls. The companion flags are process-wide mutable state shared by every
 * instance.
 */
package profile.api

import android.content.Context
import android.os.Environment
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import retrofit2.Retrofit
import app.safety.DimensionUtils

class AppConfig(retrofit: Retrofit) {

    private var client: OkHttpClient? = null

    companion object {
        var needCertification = false
        var chatAllowed = false
    }

    class StatusCodes {

        companion object {
            const val MAINTENANCE = 503
            const val EXPIRED_CREDENTIALS = 403
            const val NOT_FOUND = 404
            const val DATA_INCOMPLETE = 400
            const val SESSION_ALREADY_EXISTS = 501
            const val NOT_AUTHORIZED = 401
        }
    }

    class PortfolioPictureModerated

    class AvatarModerated

    class PortfolioPictureForcedPrivate

    class Maintenance {
        companion object {
            const val SERVER_MAINTENANCE = "Server maintenance"
        }
    }

    class Forbidden {
        companion object {
            const val PROFILE_MODERATED = "Profile Moderated"
            const val DEVICE_BANNED = "Device Banned"
            const val NOT_AUTHENTICATED = "User not authenticated"
            const val CERT_NEED_CERTIFICATION = "Need Certification"
        }
    }

    /** Services */
    private val apiInterface = retrofit.create(ProfileApi::class.java)

    val api: ProfileApi
        get() = apiInterface

    fun downloadFile(url: String, context: Context): File {
        // Without mounted external storage this throws a bare IOException before any naming or
        // download happens.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val filename = DimensionUtils.fileName(url)
            val newFile = File(context.filesDir, filename)
            return downloadToFile(url, newFile, context)
        }
        throw IOException()
    }

    @Throws(IOException::class)
    fun downloadToFile(url: String, file: File, context: Context?): File {
        if (client == null) {
            client = OkHttpClient()
        }
        // An existing file is returned untouched, so a path that already holds a file is never
        // downloaded again.
        if (!file.exists()) {
            // todo Refacto
            val request = Request.Builder().url(url).get().build()
            val client = this.client!!
            val response = client.newCall(request).execute()
            if (!response.isSuccessful) throw IOException("HTTP Error code ${response.code} whene loading $url")
            // The body is written in full to a randomly suffixed temporary file and only then
            // renamed to the target, so the target path never holds a half-written download.
            val newFile = File(file.absoluteFile.toString() + ".tmp" + Math.random())
            val os = FileOutputStream(newFile)
            val bodyBytes = response.body!!
            // bytes() loads the whole body into memory before writing it.
            os.write(bodyBytes.bytes())
            os.close()
            newFile.renameTo(file)
        }
        return file
    }
}
