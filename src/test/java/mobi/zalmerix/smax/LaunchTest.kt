package mobi.zalmerix.smax

import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.banned.BannedActivity
import mobi.zalmerix.smax.ui.register.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

/** Job 1: Launch opens the session and goes on to the screen the session calls for. */
class LaunchTest : HostTest() {

    private fun screenAfterLaunch(): String? {
        val launch = Robolectric.buildActivity(Launch::class.java).setup().get()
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
        server.banDevice(server.deviceOf(id))
        assertEquals(BannedActivity::class.java.name, screenAfterLaunch())
    }
}
