/*
 * Drives the zapping cards of a signed-in user. A like on a profile that has already liked the
 * user opens a match screen and leaves a like record on the server. A dislike removes the profile
 * from the user's affinities.
 */
package app.home

import android.view.View
import android.view.ViewGroup
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.Device
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.confirm
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.openSession
import mobi.zalmerix.smax.seedAt
import mobi.zalmerix.smax.signInAt
import mobi.zalmerix.smax.somewhere
import mobi.zalmerix.smax.startedScreen
import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.matchalert.MatchAlertActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The zapping tab deals the profiles as cards; a like that is returned is a match. */
class ZappingTest : HostTest() {

    @Test
    fun aLikedCardThatLikedMeBackIsAMatchAndASkippedOneIsGone() {
        val here = somewhere()
        val me = signInAt("Paul", "m", here)
        val anna = seedAt("Anna", "f", here)
        val bea = seedAt("Bea", "f", here.copy(first = here.first + 0.01))
        // Anna likes Paul before the screen opens, so Paul's like on her completes a match.
        Device(anna).like(me)

        val main = Robolectric.buildActivity(MainActivity::class.java, openSession()).setup().get()
        // Switches the home screen to the zapping tab through the event bus rather than by touch.
        EventBus.getDefault().post(HomeFragment.TabSwitchEvent().apply { tab = 1 })
        fun onTop(id: String) = waitFor { topCard(main)?.id == id }
        assertTrue(onTop(anna))

        main.findViewById<View>(R.id.btnLike)!!.performClick()
        confirm(main, "dialog")
        val alert = startedScreen(main, MatchAlertActivity::class.java)!!
        assertEquals(anna, alert.getStringExtra("profile_id"))
        // The like must have reached the server as a record from Paul to Anna.
        assertTrue(server.records("like").any { it["from"].asString == me && it["to"].asString == anna })

        // Bea's card comes on top once Anna's card is gone.
        assertTrue(onTop(bea))
        main.findViewById<View>(R.id.btnDislike)!!.performClick()
        confirm(main, "dialog")
        assertTrue(waitFor { Device(me).call("GET", "affinities").asJsonArray.none { it.asJsonObject["_id"].asString == bea } })
    }

    /** The profile of the card on top of the stack (the cards are the frame's children that hold one). */
    private fun topCard(main: MainActivity): Profile? {
        // Cards are read from the view two levels above the pager; a child counts as a card when
        // its tag holds a Profile, and the last child is the one drawn on top.
        val frame = main.findViewById<View>(R.id.viewPager2)?.parent?.parent as? ViewGroup ?: return null
        return (0 until frame.childCount).mapNotNull { frame.getChildAt(it).tag as? Profile }.lastOrNull()
    }
}
