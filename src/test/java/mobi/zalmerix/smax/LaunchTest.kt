/*
 * Runs Launch against the server in different states and checks where it goes. A signed-in device
 * reaches the main screen with its own profile, a new device goes to registration, and a banned
 * device goes to the banned screen. A forced update or maintenance instead stops Launch with a
 * dialog. Server settings a test changes are restored in finally, so later tests see the usual
 * ones.
 */
package mobi.zalmerix.smax

import android.widget.TextView
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.banned.BannedActivity
import mobi.zalmerix.smax.ui.register.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Launch opens the session and goes on to the screen the session calls for. */
class LaunchTest : HostTest() {

    private fun screenAfterLaunch(): String? {
        val launch = Robolectric.buildActivity(Launch::class.java).setup().get()
        // Null when Launch starts nothing within waitFor's time.
        return nextScreen(launch)?.component?.className
    }

    @Test
    fun aRegisteredDeviceOpensTheMainScreenWithItsProfile() {
        val id = signIn("Alice", "f")
        assertEquals(MainActivity::class.java.name, screenAfterLaunch())
        assertEquals(id, App.profileSelf!!.id)
    }

    @Test
    fun aNewDeviceGoesToRegistration() {
        assertEquals(RegisterActivity::class.java.name, screenAfterLaunch())
    }

    @Test
    fun aBannedDeviceIsToldApart() {
        val id = signIn("Bob")
        // The ban is placed on the device id, not the profile id.
        server.banDevice(server.deviceOf(id))
        assertEquals(BannedActivity::class.java.name, screenAfterLaunch())
    }

    /** The dialog text Launch shows under [tag] instead of going on to another screen. */
    private fun launchStopsWith(tag: String): String {
        val launch = Robolectric.buildActivity(Launch::class.java).setup().get()
        val dialog = shownDialog(launch, tag)!!
        // The dialog must be the only outcome: by the time it shows, no screen has been started.
        assertNull(shadowOf(launch).nextStartedActivity)
        return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun anAppBelowTheMinimumVersionIsAskedToUpdate() {
        signIn("Carl")
        // Both values are raised far above the app's own version, so the check must force an
        // update.
        server.setVersions("999.0", "999.0")
        try {
            assertEquals(app.getString(R.string.update_mandatory), launchStopsWith("dialog"))
        } finally {
            server.setVersions("1.0", "86.6")
        }
    }

    @Test
    fun theServersMaintenanceTextIsShown() {
        signIn("Dan")
        server.setMaintenance("Back at noon")
        try {
            assertEquals("Back at noon", launchStopsWith("error"))
        } finally {
            server.setMaintenance(null)
        }
    }
}
