/*
 * Seeds profiles at and near a signed-in user's position and checks which of them the home grid
 * lists. It then opens one and checks that a visit is recorded on that profile only.
 */
package app.home

import android.widget.GridView
import android.widget.TextView
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.Device
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.openSession
import mobi.zalmerix.smax.seedAt
import mobi.zalmerix.smax.signInAt
import mobi.zalmerix.smax.somewhere
import mobi.zalmerix.smax.texts
import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.profile.ProfilesSwipeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The home tab lists the profiles around me; one opens the swipe through them. */
class NearbyTest : HostTest() {

    @Test
    fun theProfilesAroundAreListedAndSwipedThrough() {
        val here = somewhere()
        val me = signInAt("Paul", "m", here)
        // Anna and Bea are shifted 0.01 and 0.02 in the first coordinate, so Anna is the nearer
        // one.
        val anna = seedAt("Anna", "f", here.copy(first = here.first + 0.01))
        val bea = seedAt("Bea", "f", here.copy(first = here.first + 0.02))
        // Marc is "m" like Paul and sits at the same spot, yet he isn't among the two grid entries
        // expected below.
        seedAt("Marc", "m", here)

        val main = Robolectric.buildActivity(MainActivity::class.java, openSession()).setup().get()
        val grid = main.findViewById<GridView>(R.id.gridView)!!
        assertTrue(waitFor { grid.adapter != null && grid.adapter.count == 2 })
        assertEquals(listOf("Anna", "Bea"), (0 until 2).map {
            grid.adapter.getView(it, null, grid).findViewById<TextView>(R.id.txtPseudo)!!.text.toString()
        })

        // Position 1 is Bea, so the swipe screen must open on her, and she alone gets Paul as a
        // visitor.
        shadowOf(grid).performItemClick(1)
        val swipe = Robolectric.buildActivity(ProfilesSwipeActivity::class.java, nextScreen(main)).setup().get()
        assertTrue(waitFor { "Bea, " in texts(swipe.findViewById(R.id.viewPager2)!!) })
        assertTrue(waitFor { Device(bea).visitors() == listOf(me) })
        assertTrue(Device(anna).visitors().isEmpty())
    }
}
