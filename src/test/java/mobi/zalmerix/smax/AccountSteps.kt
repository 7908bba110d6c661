package mobi.zalmerix.smax

import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.databinding.SettingsActivityBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.settings.SettingsActivity
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Steps the tests of a signed-in user's screens share. */

/** Gives the profile a photo through the API, as its owner would; screens connect the chat only then. */
fun giveAvatar(id: String) {
    val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("photo", "me.jpg", ByteArray(64).toRequestBody("image/jpeg".toMediaType())).build()
    callApi(id, Request.Builder().url(HostTest.server.baseUrl() + "profiles/$id").post(body))
}

/** The profile as the server shows it to its owner. */
fun serverProfile(id: String): JsonObject =
    JsonParser.parseString(callApi(id, Request.Builder().url(HostTest.server.baseUrl() + "profiles/$id"))).asJsonObject

private fun callApi(id: String, request: Request.Builder): String =
    OkHttpClient().newCall(request.header("Authorization", Credentials.basic(HostTest.server.deviceOf(id), "")).build())
        .execute().use { check(it.isSuccessful) { it.toString() }; it.body!!.string() }

/** Clicks a button of the dialog the screen shows under [tag]. */
fun clickDialog(activity: FragmentActivity, tag: String, which: Int = DialogInterface.BUTTON_POSITIVE) {
    val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog
    dialog.getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** A screen's own member, e.g. its binding. */
@Suppress("UNCHECKED_CAST")
fun <T> Any.member(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

/** Opens Settings as the menu does and waits until it shows the session's profile. */
fun HostTest.openSettings(): Pair<SettingsActivity, SettingsActivityBinding> {
    val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    val binding = settings.member<SettingsActivityBinding>("binding")
    check(waitFor { binding.viewModel!!.profile != null && binding.viewModel!!.loading.value == false })
    return settings to binding
}

