/*
 * Checks the visits screen for three kinds of viewer. A certified woman gets the list. A man
 * without premium and an uncertified woman get a gate with blurred previews and a button leading
 * to premium or certification. visited() prepares a profile with two visits in a known order and
 * opens the screen. row() binds list rows straight from the adapter, and part() picks layout views
 * by position.
 */
package mobi.zalmerix.smax.ui.visits

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.VisitsActivityBinding
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.Device
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.openSession
import mobi.zalmerix.smax.seedAt
import mobi.zalmerix.smax.signInAt
import mobi.zalmerix.smax.somewhere
import mobi.zalmerix.smax.startedScreen
import mobi.zalmerix.smax.ui.certification.CertificationActivity
import mobi.zalmerix.smax.ui.premium.PremiumActivity
import mobi.zalmerix.smax.ui.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The visits screen lists who viewed my profile, for subscribers and certified women only. */
class VisitsTest : HostTest() {

    /** [pseudo] signs in at a place where two others view the profile, Marc after Paul; the visits screen. */
    private fun visited(pseudo: String, gender: String, certified: Boolean): Pair<VisitsActivity, List<String>> {
        // Both visitors are seeded at the same place as the signed-in profile.
        val here = somewhere()
        val me = signInAt(pseudo, gender, here)
        if (certified) server.certifyProfile(me)
        val visitors = listOf(seedAt("Paul", "m", here), seedAt("Marc", "m", here))
        // The short pause gives the two visits distinct times, so the visitor seeded second is the
        // latest.
        visitors.forEach { giveAvatar(it); Device(it).visit(me); Thread.sleep(5) }
        openSession()
        return Pair(Robolectric.buildActivity(VisitsActivity::class.java, Intent(app, VisitsActivity::class.java)).setup().get(), visitors)
    }

    /** Row [i] of the list, bound as the list binds it. */
    private fun row(list: RecyclerView, i: Int): View {
        val adapter = list.adapter!!
        // A holder is created and bound for position i through the adapter itself, so the row's
        // content can be read without the list laying it out.
        return adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
    }

    /** The views of the screen's layout, numbered as they were listed: the list, the previews, the gate's buttons. */
    private fun part(screen: VisitsActivity, index: Int): View = bindingOf<VisitsActivityBinding>(screen).let {
        // Index 0 is the refresh layout, 1 the placeholder, 2 to 4 the three previews, 5 the
        // action image, 6 the second button and 7 the first; the tests refer to views by these
        // indices.
        listOf(it.refreshLayout, it.placeholderLayout, it.imgVisit1, it.imgVisit2, it.imgVisit3, it.actionImage, it.secondButton, it.firstButton)[index]
    }

    /** The blurred previews of the gate show the two visitors, the third slot left empty (once loaded). */
    private fun previewsShown(screen: VisitsActivity) =
        (2..4).map { part(screen, it).visibility } == listOf(View.VISIBLE, View.VISIBLE, View.INVISIBLE)

    @Test
    fun aCertifiedWomanSeesWhoViewedHerLatestFirstAndOpensTheirProfiles() {
        val (screen, visitors) = visited("Eva", "f", certified = true)
        val list = screen.findViewById<RecyclerView>(R.id.listVisits)!!
        assertTrue(waitFor { list.adapter!!.itemCount == 2 })
        // The list's parent, the refresh layout, must be visible for a user allowed to see visits.
        assertEquals(View.VISIBLE, (list.parent as View).visibility)
        // Latest first: the visitor seeded second is listed first.
        assertEquals(listOf("Marc", "Paul"), (0 until 2).map { row(list, it).findViewById<TextView>(R.id.txtListUsername)!!.text.toString() })

        row(list, 1).findViewById<View>(R.id.llProfile)!!.performClick()
        // Row 1 is the earlier visitor, visitors[0], whose id the profile screen must receive as
        // pid.
        assertEquals(visitors[0], startedScreen(screen, ProfileActivity::class.java)!!.getStringExtra("pid"))
    }

    @Test
    fun aManWithoutPremiumSeesTheVisitsBlurredAndIsOfferedPremium() {
        val (screen, _) = visited("Hugo", "m", certified = true)
        assertTrue(waitFor { previewsShown(screen) })
        // For the man, the list and the first button stay hidden, and the second button leads to
        // premium.
        assertEquals(View.GONE, part(screen, 0).visibility)
        assertEquals(View.GONE, part(screen, 7).visibility)
        part(screen, 6).performClick()
        assertTrue(startedScreen(screen, PremiumActivity::class.java) != null)
    }

    @Test
    fun aWomanNotCertifiedIsAskedToGetCertified() {
        val (screen, _) = visited("Lea", "f", certified = false)
        assertTrue(waitFor { previewsShown(screen) })
        assertEquals(View.GONE, part(screen, 0).visibility)
        // For the uncertified woman it is the other way round: the second button is hidden and the
        // first leads to certification.
        assertEquals(View.GONE, part(screen, 6).visibility)
        part(screen, 7).performClick()
        assertTrue(startedScreen(screen, CertificationActivity::class.java) != null)
    }
}
