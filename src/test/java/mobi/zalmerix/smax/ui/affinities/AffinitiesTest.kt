/*
 * Drives the likes screen under Robolectric against the test server. Likes are seeded between
 * profiles standing at one place, and the screen opens on the signed-in session. Each tab is read
 * back through the ListView found inside its container. listed polls until a tab shows the
 * expected pseudos and the shared loading flag is false, so a page is switched only after the
 * previous load has ended. The last checks read the third tab's gate views and follow its button
 * to the premium screen.
 */
package mobi.zalmerix.smax.ui.affinities

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.databinding.DataBindingUtil
import app.databinding.LikedByFragmentBinding
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.Device
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.openSession
import mobi.zalmerix.smax.seedAt
import mobi.zalmerix.smax.signInAt
import mobi.zalmerix.smax.somewhere
import mobi.zalmerix.smax.startedScreen
import mobi.zalmerix.smax.ui.premium.PremiumActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The likes screen lists the mutual likes, my likes, and (behind the premium gate) who liked me. */
class AffinitiesTest : HostTest() {

    /**
     * The pseudos the current tab lists, once they are [expected] and the load is over (the tabs
     * share one loading flag: a tab opened while another loads does not load).
     */
    private fun listed(screen: AffinitiesActivity, expected: List<String>): List<String> {
        var names = listOf<String>()
        waitFor {
            // The tab's list sits somewhere below flContainer, not as a direct child, so it is
            // searched for. It may not exist yet while the fragment inflates.
            val list = screen.findViewById<View>(R.id.flContainer)!!.let { findList(it) }
            // A missing list or adapter counts as zero rows, so the names stay empty and the wait
            // goes on instead of failing.
            names = (0 until (list?.adapter?.count ?: 0)).map { (list!!.adapter.getItem(it) as Profile).username }
            names == expected && screen.viewModel.loading.value == false
        }
        return names
    }

    /**
     * Returns the first ListView met in a depth-first, parent-before-children walk, or null when
     * the subtree holds none.
     */
    private fun findList(view: View): ListView? = when (view) {
        is ListView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun mutualLikesMyLikesAndWhoLikedMeAreListedApart() {
        val here = somewhere()
        val me = signInAt("Paul", "m", here)
        val anna = seedAt("Anna", "f", here)
        val bea = seedAt("Bea", "f", here)
        val clara = seedAt("Clara", "f", here)
        Device(anna).like(me)
        Device(me).like(bea)
        Device(me).like(clara)
        Device(clara).like(me)

        openSession()
        val screen = Robolectric.buildActivity(AffinitiesActivity::class.java, Intent(app, AffinitiesActivity::class.java)).setup().get()
        assertEquals(listOf("Clara"), listed(screen, listOf("Clara")))
        // Page indices follow the order the assertions expect: 0 for mutual, 1 for mine and 2 for
        // who liked me.
        screen.viewModel.setSelectedPage(1)
        assertEquals(listOf("Bea"), listed(screen, listOf("Bea")))
        screen.viewModel.setSelectedPage(2)
        assertEquals(listOf("Anna"), listed(screen, listOf("Anna")))

        // not a subscriber: who liked me shows blurred, and the gate leads to the premium offer
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.llNotSmaxed)!!.visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.listView)!!.visibility)
        // findBinding climbs from listView to the nearest view that holds a binding. Its action
        // button is the premium gate's button.
        DataBindingUtil.findBinding<LikedByFragmentBinding>(screen.findViewById(R.id.listView)!!)!!.actionButton.performClick()
        assertTrue(startedScreen(screen, PremiumActivity::class.java) != null)
    }
}
