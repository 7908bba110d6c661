/*
 * These helpers act as other users against the test ApiServer and drive the app's screens in
 * tests. Device sends raw JSON requests signed with a profile's device credentials, as another
 * user's app would. The HostTest extensions sign this device in, open the session through Launch,
 * and poll the main looper for started screens and dialogs. somewhere hands out distinct
 * coordinates, so the profiles of different tests stay apart in location-based lists.
 */
package mobi.zalmerix.smax

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import mobi.zalmerix.smax.ui.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Another profile's own device on the API stand-in: what that profile's app would send. */
class Device(val profileId: String) {

    fun call(method: String, path: String, body: RequestBody? = null): JsonElement {
        // Every path hangs off the profile's own resource, and the server's device id is the Basic
        // user name with an empty password. A non-GET call with no body sends an empty JSON
        // object, because OkHttp refuses a null body for POST and PUT.
        val request = Request.Builder().url(HostTest.server.baseUrl() + "profiles/$profileId/$path")
            .header("Authorization", Credentials.basic(HostTest.server.deviceOf(profileId), ""))
            .method(method, body ?: if (method == "GET") null else "{}".toRequestBody(JSON))
            .build()
        http.newCall(request).execute().use {
            // A non-2xx response fails with method, path, code and body instead of being parsed as
            // JSON.
            check(it.isSuccessful) { "$method $path: ${it.code} ${it.body?.string()}" }
            return JsonParser.parseString(it.body!!.string())
        }
    }

    fun like(to: String) = call("POST", "like/$to")

    fun visit(to: String) = call("POST", "visit/$to")

    /** Ids of the profiles who viewed this one. */
    fun visitors(): List<String> = call("GET", "visits").asJsonArray.map { it.asJsonObject["_id"].asString }

    /**
     * The empty path makes this a PUT on the profile itself that carries only the new location.
     */
    fun moveTo(place: Pair<Double, Double>) =
        call("PUT", "", """{"location":{"latitude":${place.first},"longitude":${place.second}}}""".toRequestBody(JSON))

    /**
     * One media type and one OkHttpClient are shared by all devices, so connections are reused
     * across calls.
     */
    private companion object {
        val JSON = "application/json".toMediaType()
        val http = OkHttpClient()
    }
}

/**
 * The counter is shared by the whole run. Each somewhere() call moves two degrees east at latitude
 * 10: the first gives longitude -168, the second -166.
 */
private val places = AtomicInteger()

/** A place of its own for each call, far from the others, so the lists of one test hold its own profiles. */
fun somewhere(): Pair<Double, Double> = Pair(10.0, -170.0 + 2 * places.incrementAndGet())

/** This device becomes the one of a profile with an avatar, living at [place]. */
fun HostTest.signInAt(pseudo: String, gender: String, place: Pair<Double, Double>): String {
    val id = signIn(pseudo, gender)
    giveAvatar(id)
    // The move comes after signIn and the avatar, replacing the default place that signIn seeds.
    Device(id).moveTo(place)
    return id
}

/** Another profile at [place]. */
fun seedAt(pseudo: String, gender: String, place: Pair<Double, Double>, birth: String = "1995-03-01"): String =
    HostTest.server.seedProfile(pseudo, gender, birth, place.first, place.second)

/** Launch opens the session as at every start, up to the main screen; the intent it hands to it. */
fun HostTest.openSession(): Intent {
    val launch = Robolectric.buildActivity(Launch::class.java).setup().get()
    val next = nextScreen(launch)
    // Fails here if Launch started any other screen, or nothing within waitFor's time.
    check(next?.component?.className == MainActivity::class.java.name) { "Launch went on to $next" }
    return next!!
}

/** The next screen [activity] starts that is a [screen], once it does. */
fun HostTest.startedScreen(activity: Activity, screen: Class<out Activity>): Intent? {
    var next: Intent? = null
    waitFor {
        // Drains the started intents in order and stops at the first of the wanted class. Intents
        // of other classes that come before it are consumed and lost.
        generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component?.className == screen.name }
            ?.let { next = it }
        next != null
    }
    return next
}

/** Taps the positive button of the dialog [activity] shows under [tag], once it shows. */
fun HostTest.confirm(activity: FragmentActivity, tag: String) {
    var dialog: AlertDialog? = null
    check(waitFor {
        // The fragment is looked up again on each pass, because the dialog fragment and its dialog
        // may only appear after later looper runs.
        dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog as? AlertDialog
        dialog?.isShowing == true
    }) { "no dialog $tag" }
    dialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Runs the tasks the click handler posted, so the caller sees their effects at once.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The texts shown under [view], in layout order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> listOf()
}
