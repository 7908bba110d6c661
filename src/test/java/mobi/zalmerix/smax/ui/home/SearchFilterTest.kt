/*
 * Tests the search filter screen and its effect on the home tab's near list. openFilter starts
 * MainActivity, waits for the expected names and opens FilterActivity from the header button. It
 * moves both controllers through the lifecycle order Android uses when one activity starts
 * another. leave reverses that order and hands the filter's result back to the main screen. Each
 * test then waits for the near list to show only the profiles the new filter keeps.
 */
package mobi.zalmerix.smax.ui.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.TextView
import android.widget.ToggleButton
import androidx.databinding.DataBindingUtil
import app.databinding.ExploreActivityBinding
import app.databinding.HomeFragmentBinding
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.openSession
import mobi.zalmerix.smax.seedAt
import mobi.zalmerix.smax.signInAt
import mobi.zalmerix.smax.somewhere
import mobi.zalmerix.smax.startedScreen
import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.certification.CertificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import seekbar.MinMaxSeekBar

/** The search filter is saved and the near list follows it, place picked on the map included. */
class SearchFilterTest : HostTest() {

    /** The names the near list shows, once they are [expected] (the home tab builds a new list after the filter). */
    private fun nearList(main: MainActivity, expected: List<String>): List<String> {
        // Holds the names from the last poll, so the caller's assertEquals reports what was really
        // shown if the wait times out.
        var names = listOf<String>()
        waitFor {
            val grid = main.findViewById<GridView>(R.id.gridView)
            // A missing grid or adapter counts as zero items and yields an empty list, so the poll
            // keeps waiting.
            names = (0 until (grid?.adapter?.count ?: 0)).map {
                // Each item's view is inflated fresh with getView and read for its pseudo text,
                // whether or not the grid has laid it out.
                grid!!.adapter.getView(it, null, grid).findViewById<TextView>(R.id.txtPseudo)!!.text.toString()
            }
            names == expected
        }
        return names
    }

    /** The main screen showing the near list, and the filter screen opened from the home header. */
    private fun openFilter(expected: List<String>): Pair<ActivityController<MainActivity>, ActivityController<FilterActivity>> {
        val main = Robolectric.buildActivity(MainActivity::class.java, openSession()).setup()
        // Confirms the starting list before filtering, so the later change is caused by the
        // filter.
        assertEquals(expected, nearList(main.get(), expected))
        // the header's filter button
        DataBindingUtil.getBinding<HomeFragmentBinding>(main.get().findViewById<View>(R.id.home_fragment_frame)!!.parent as View)!!.imageView2.performClick()
        val request = shadowOf(main.get()).peekNextStartedActivityForResult()
        // MainActivity pauses before the filter screen is created and stops after, as when a real
        // activity starts another.
        main.pause()
        val filter = Robolectric.buildActivity(FilterActivity::class.java, request.intent).setup()
        main.stop()
        return Pair(main, filter)
    }

    /** Back from the filter screen: its choices are saved and the main screen comes back with its result. */
    private fun leave(main: ActivityController<MainActivity>, filter: ActivityController<FilterActivity>) {
        filter.get().onBackPressed()
        filter.pause()
        main.restart()
        // The result is delivered after restart and before resume, the point at which Android
        // calls onActivityResult.
        shadowOf(main.get()).receiveResult(shadowOf(main.get()).nextStartedActivityForResult.intent, shadowOf(filter.get()).resultCode, shadowOf(filter.get()).resultIntent)
        main.resume()
        // The filter is destroyed only after the main screen is back in front.
        filter.stop().destroy()
    }

    /** The map draws nothing here: the place is picked as a move of its camera would pick it. */
    @Test
    fun aPlacePickedOnTheMapMovesTheNearListThere() {
        val here = somewhere()
        // A second random location, far enough from here that Clara is not in Paul's near list at
        // first.
        val there = somewhere()
        signInAt("Paul", "m", here)
        seedAt("Anna", "f", here)
        seedAt("Clara", "f", there)
        val (main, filter) = openFilter(listOf("Anna"))

        filter.get().findViewById<View>(R.id.txtLocation)!!.performClick()
        // Taking the started request here also clears it, so leave later finds the filter's own
        // request on the main screen.
        val request = shadowOf(filter.get()).nextStartedActivityForResult
        filter.pause()
        val explore = Robolectric.buildActivity(ExploreActivity::class.java, request.intent).setup().get()
        // Zoom 15 on the target point; the explore screen takes the place from this camera change.
        explore.onCameraChange(CameraPosition.fromLatLngZoom(LatLng(there.first, there.second), 15f))
        bindingOf<ExploreActivityBinding>(explore).button.performClick()
        assertTrue(waitFor { explore.isFinishing })
        // The explore screen returns only a result code, so the place must already have been saved
        // as it finished.
        shadowOf(filter.get()).receiveResult(request.intent, shadowOf(explore).resultCode, null)
        filter.resume()
        leave(main, filter)

        assertEquals(listOf("Clara"), nearList(main.get(), listOf("Clara")))
    }

    @Test
    fun aNarrowerAgeRangeIsSavedAndTheNearListFollowsIt() {
        val here = somewhere()
        signInAt("Paul", "m", here)
        seedAt("Anna", "f", here, birth = "1980-06-01")
        // Bea sits 0.01 degrees of latitude from Anna; the list is expected as Anna then Bea.
        seedAt("Bea", "f", here.copy(first = here.first + 0.01), birth = "2000-06-01")
        val (main, filter) = openFilter(listOf("Anna", "Bea"))

        @Suppress("UNCHECKED_CAST")
        val ages = filter.get().findViewById<FrameLayout>(R.id.flRangeContainer)!!.getChildAt(0) as MinMaxSeekBar<Int>
        // Anna, born 1980, is over 30 and Bea, born 2000, is under it, so only Bea should remain.
        ages.selectedMaxValue = 30
        leave(main, filter)

        assertEquals(listOf("Bea"), nearList(main.get(), listOf("Bea")))
    }

    /** "Certified only" is for a certified profile: turned on by another, it switches back off and the certification screen opens. */
    @Test
    fun onlyCertifiedProfilesAreForACertifiedProfile() {
        signInAt("Paul", "m", somewhere())
        openSession()
        // Built without going through MainActivity, since only the toggle's own reaction is
        // checked.
        val filter = Robolectric.buildActivity(FilterActivity::class.java, Intent(app, FilterActivity::class.java)).setup().get()
        val certifiedOnly = filter.findViewById<ToggleButton>(R.id.tglCertified)!!
        certifiedOnly.performClick()
        // The toggle is switched back off at once because Paul's profile is not certified.
        assertFalse(certifiedOnly.isChecked)
        assertTrue(startedScreen(filter, CertificationActivity::class.java) != null)
    }
}
