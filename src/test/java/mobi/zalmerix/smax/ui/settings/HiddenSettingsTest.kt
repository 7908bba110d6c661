/*
 * Checks the hidden settings reached from Settings. Ten clicks on the version text start
 * HiddenSettingsActivity for a result, and saving a URL there must switch the app's API host
 * everywhere it is kept. A second test charges credits by a typed count. A second ApiServer serves
 * as the new host; after each test it is stopped and App.apiBaseUrl is set back to the main
 * server, so later tests talk to that server.
 */
package mobi.zalmerix.smax.ui.settings

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.databinding.DataBindingUtil
import app.databinding.SettingsActivityBinding
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.serverProfile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import stubs.server.ApiServer

/** Ten taps on the version in Settings open the hidden settings, which switch the API host and remove credits. */
class HiddenSettingsTest : HostTest() {

    /**
     * Started with each test instance, and JUnit makes a new instance per test method, so every
     * test gets its own second host.
     */
    private val otherHost = ApiServer.start(0)

    @After
    fun backToTheFirstHost() {
        otherHost.stop()
        App.apiBaseUrl = server.baseUrl()
    }

    @Test
    fun tenTapsOnTheVersionOpenTheApiHostSwitch() {
        giveAvatar(signIn("Alice", "f"))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup().get()
        waitFor { App.profileSelf != null }
        // Activities started while Settings set up are dropped, so the checks after the clicks see
        // only what the taps started.
        shadowOf(settings).clearNextStartedActivities()
        val root = settings.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        val version = DataBindingUtil.getBinding<SettingsActivityBinding>(root)!!.txtVersion

        // Nine clicks must start nothing; the tenth is the one that opens the hidden screen.
        repeat(9) { version.performClick() }
        assertNull(shadowOf(settings).nextStartedActivity)
        version.performClick()
        val next = shadowOf(settings).nextStartedActivityForResult
        assertEquals(HiddenSettingsActivity::class.java.name, next.intent.component!!.className)

        val hidden = Robolectric.buildActivity(HiddenSettingsActivity::class.java, next.intent).setup().get()
        hidden.findViewById<EditText>(R.id.edtUrl)!!.setText(otherHost.baseUrl())
        hidden.findViewById<View>(R.id.btnSave)!!.performClick()

        assertTrue(hidden.isFinishing)
        // The hidden screen finishes with result code 99, returned to Settings, which started it
        // for a result.
        assertEquals(99, shadowOf(hidden).resultCode)
        assertEquals(otherHost.baseUrl(), App.apiBaseUrl)
        // The new host is checked in three places: the App field, the Retrofit instance held by
        // Koin, and the custom_api_host preference.
        assertEquals(otherHost.baseUrl(), GlobalContext.get().get<Retrofit>().baseUrl().toString())
        assertEquals(otherHost.baseUrl(), app.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE).getString("custom_api_host", null))
    }

    @Test
    fun removeCreditsChargesTheTypedCount() {
        val me = signIn("Alice", "f")
        val hidden = Robolectric.buildActivity(HiddenSettingsActivity::class.java).setup().get()
        waitFor { App.profileSelf != null }
        val free = { serverProfile(me).getAsJsonObject("credits")["free"].asInt }
        val field = hidden.findViewById<EditText>(R.id.edtNbCredits)!!
        val remove = hidden.findViewById<View>(R.id.btnDecredit)!!

        remove.performClick() // empty: nothing is charged, else the server would end below 1
        // Spaces around the number are expected to be ignored, so the field reads as 2.
        field.setText(" 2 ")
        remove.performClick()
        // Both the local profile's counter and the server's free credits must reach 1.
        assertTrue(waitFor { App.profileSelf!!.creditsCounters?.free == 1 })
        assertEquals(1, free())
    }
}
