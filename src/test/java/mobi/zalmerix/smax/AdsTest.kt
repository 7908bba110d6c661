/*
 * Checks that with external ads switched on at the server, Launch still reaches the main screen
 * and marks App.enabled. The visits and affinities screens must each hold at least one bottom
 * banner container, and every one of them must be GONE. The @After step switches ads off at the
 * server and resets App.enabled, because the server and App's statics are shared by every test of
 * the run.
 */
package mobi.zalmerix.smax

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.affinities.AffinitiesActivity
import mobi.zalmerix.smax.ui.visits.VisitsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** With ads on, the ad stand-in serves none: Launch goes on and the banners stay hidden. */
class AdsTest : HostTest() {

    @After
    fun adsOff() {
        server.setExternalAds(false)
        App.enabled = false
    }

    /** Every banner container the screen holds, its fragments' included. */
    private fun banners(screen: Activity): List<View> {
        // Walks the whole tree from the decor view, so containers inflated inside fragments are
        // found too.
        val found = mutableListOf<View>()
        fun walk(v: View) {
            if (v.id == R.id.bottomBannerContainer) found += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(screen.window.decorView)
        return found
    }

    @Test
    fun noAdIsServedSoTheAppGoesOnWithBannersHidden() {
        server.setExternalAds(true)
        giveAvatar(signIn("Bob", "m"))
        val launch = Robolectric.buildActivity(Launch::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, nextScreen(launch)?.component?.className)
        assertTrue(App.enabled)

        val screens = listOf(
            Robolectric.buildActivity(VisitsActivity::class.java, Intent(app, VisitsActivity::class.java)),
            Robolectric.buildActivity(AffinitiesActivity::class.java, AffinitiesActivity.newIntent(app, true))
        )
        for (controller in screens) {
            val screen = controller.setup().get()
            // A predicate that holds at once makes waitFor advance the main looper by one 50 ms
            // slice and return, so posted layout and ad callbacks run before the banners are read.
            waitFor { true }
            assertTrue(banners(screen).isNotEmpty())
            banners(screen).forEach { assertEquals(View.GONE, it.visibility) }
        }
    }
}
