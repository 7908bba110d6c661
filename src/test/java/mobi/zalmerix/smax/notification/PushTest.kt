/*
 * Calls onMessageReceived directly with built RemoteMessages while MainActivity is up, and checks
 * which pushes the app handles itself. receive puts a custom JSON payload beside a fixed _wp
 * alert, and pushService creates a fresh service each time. In the foreground, a call request
 * shows the call dialog, a certification push certifies the profile and shows its dialog, and a
 * matches push sets the home counter. After a background signal, the same certification push
 * changes nothing in the app.
 */
package mobi.zalmerix.smax.notification

import android.os.Looper
import androidx.databinding.DataBindingUtil
import app.databinding.HomeFragmentBinding
import app.home.HomeFragment
import app.videocall.CallNotifDialog
import com.google.firebase.messaging.RemoteMessage
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.Launch
import mobi.zalmerix.smax.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * A push received while the app is in the foreground is shown in the app. The process
 * lifecycle (ProcessLifecycleOwner) is not started under Robolectric, so the test tells the
 * service that the app came to the foreground or went to the background, as that lifecycle would.
 */
class PushTest : HostTest() {

    /** The main screen after Launch opened the session. */
    private fun openMain(): MainActivity {
        signIn("Alice", "f")
        // Launch's intent to the main screen is reused to build MainActivity, so it starts as
        // Launch would start it.
        val main = nextScreen(Robolectric.buildActivity(Launch::class.java).setup().get())!!
        return Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
    }

    /** FCM hands the service a push of the push service (its "_wp" part) with the app's "custom" data. */
    private fun SmaxFirebaseMessagingService.receive(custom: String) = onMessageReceived(
        RemoteMessage.Builder("smax@fcm.googleapis.com").setData(mapOf(
            "_wp" to """{"alert":{"text":"Smax","largeIcon":"http://127.0.0.1/bob.jpg"}}""", "custom" to custom)).build())

    private fun pushService() = Robolectric.buildService(SmaxFirebaseMessagingService::class.java).create().get()

    @Test
    fun inTheForegroundACallRequestACertificationAndMatchesShowInTheApp() {
        val main = openMain()
        val push = pushService().apply { onAppForegrounded() }

        push.receive("""{"type":"request_video_call","from_id":"b0b","from_pseudo":"Bob","from_device_type":"android"}""")
        assertTrue(waitFor { main.supportFragmentManager.findFragmentByTag("video_call_offer") is CallNotifDialog })

        push.receive("""{"type":"certification","ct":"accepted","wg":"0"}""")
        // Checked without waiting: the profile changes inside onMessageReceived, while the dialog
        // needs the looper to run.
        assertTrue(App.profileSelf!!.isCertified)
        assertTrue(waitFor { main.supportFragmentManager.findFragmentByTag("certif") != null })

        push.receive("""{"type":"matches","cn":"2"}""")
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // The home counter must show the cn value from the push, 2 here.
        assertTrue(waitFor { DataBindingUtil.getBinding<HomeFragmentBinding>(home.requireView())!!.textView.text == "2" })
    }

    @Test
    fun inTheBackgroundThePushIsLeftToThePushService() {
        val main = openMain()
        // Foreground, then background, so the service's last known state is the background one.
        val push = pushService().apply { onAppForegrounded(); onAppBackgrounded() }

        push.receive("""{"type":"certification","ct":"accepted","wg":"0"}""")
        // Runs every posted task, so any dialog the push posted would be attached before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(App.profileSelf!!.isCertified)
        assertNull(main.supportFragmentManager.findFragmentByTag("certif"))
    }
}
