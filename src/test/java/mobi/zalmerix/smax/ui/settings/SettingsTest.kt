/*
 * Opens Settings for a signed-in account and checks where its choices are stored. A notification
 * switch is saved in the profile's notification object on the server and mirrored in
 * App.profileSelf and the view. The unit picker writes to the screen's preferences. When the
 * system blocks the app's notifications, every notification flag is turned off and cannot be
 * turned back on.
 */
package mobi.zalmerix.smax.ui.settings

import android.app.NotificationManager
import android.content.Context
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.Device
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.openSettings
import mobi.zalmerix.smax.serverProfile
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.safety.UnitUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Settings saves the notification choices on the server and the units on the device. */
class SettingsTest : HostTest() {

    @Test
    fun aNotificationSwitchedOffIsSavedOnTheServer() {
        val id = signIn("Dora", "f")
        giveAvatar(id)
        // The account's notification object is changed directly on the server before Settings
        // opens, giving it a true fav_connected for the later save to carry along.
        Device(id).call("PUT", "", """{"notification":{"fav_connected":true}}""".toRequestBody("application/json".toMediaType()))
        val (settings, binding) = openSettings()
        // The news switch starts on, so one click turns it off.
        assertTrue(binding.newsSwitch.isChecked)

        binding.newsSwitch.performClick()
        // The server is read only after loading goes back to false, once the save has finished.
        assertTrue(waitFor { binding.viewModel!!.loading.value == false })

        assertFalse(serverProfile(id).getAsJsonObject("notification")["news"].asBoolean)
        assertTrue(serverProfile(id).getAsJsonObject("notification")["message_received"].asBoolean)
        // A choice this screen does not show is sent back as it was.
        assertTrue(serverProfile(id).getAsJsonObject("notification")["fav_connected"].asBoolean)
        assertFalse(App.profileSelf!!.notificationsSettings!!.news)
        assertFalse(settings.findViewById<android.widget.CompoundButton>(R.id.tglSmaxNewsNotif)!!.isChecked)
    }

    @Test
    fun theChosenUnitsAreKeptForTheProfileScreens() {
        val id = signIn("Ugo")
        giveAvatar(id)
        val (settings, binding) = openSettings()

        binding.measureUnits.performClick()
        waitFor { settings.supportFragmentManager.findFragmentByTag("dialog") != null }
        val picker = (settings.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment).dialog as AlertDialog
        // Item 1, the second entry of the unit picker, is expected to select the imperial system.
        shadowOf(picker.listView as ListView).performItemClick(1)

        assertEquals(UnitUtils.IMPERIAL, UnitUtils.getUnitSystem(settings.prefs))
    }

    @Test
    fun withSystemNotificationsOffEveryNotificationIsOffAndStaysOff() {
        val id = signIn("Noe")
        giveAvatar(id)
        // Notifications are turned off at system level before Settings opens, so the screen sees
        // this on its first load.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val (_, binding) = openSettings()
        // Opening Settings alone is enough for message_received to become false on the server.
        assertTrue(waitFor { !serverProfile(id).getAsJsonObject("notification")["message_received"].asBoolean })

        // The click tries to turn news on, but the switch must stay off and the server must keep
        // news, matches and smax_from_girl false.
        binding.newsSwitch.performClick()
        waitFor { binding.viewModel!!.loading.value == false }

        assertFalse(binding.newsSwitch.isChecked)
        val notification = serverProfile(id).getAsJsonObject("notification")
        assertFalse(notification["news"].asBoolean || notification["matches"].asBoolean || notification["smax_from_girl"].asBoolean)
    }
}
