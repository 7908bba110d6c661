/*
 * Opens MainActivity as Launch does for a signed-in profile with an avatar, keeping its controller
 * so links can be delivered as new intents. The menu test swipes to the first tab and taps each
 * menu button, checking which screen each starts; the remaining button then returns the pager to
 * index 1. The link test passes each link through App.handleUrl and checks that it resolves to
 * MainActivity. It then delivers the link as a new intent and checks the screen started or the tab
 * shown.
 */
package mobi.zalmerix.smax.ui

import android.view.View
import androidx.databinding.DataBindingUtil
import app.databinding.MenuFragmentBinding
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.Launch
import mobi.zalmerix.smax.ui.affinities.AffinitiesActivity
import mobi.zalmerix.smax.ui.chat.ChatActivity
import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioActivity
import mobi.zalmerix.smax.ui.editprofile.EditProfileActivity
import mobi.zalmerix.smax.ui.home.FilterActivity
import mobi.zalmerix.smax.ui.matchalert.MatchAlertActivity
import mobi.zalmerix.smax.ui.premium.PremiumActivity
import mobi.zalmerix.smax.ui.profile.ProfileActivity
import mobi.zalmerix.smax.ui.settings.SettingsActivity
import mobi.zalmerix.smax.ui.visits.VisitsActivity
import mobi.zalmerix.smax.view.MdViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The main screen's tabs, its menu tab's actions, and the app's deep links. */
class MainTest : HostTest() {

    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Getters, so each read sees the controller's current activity and pager.
     */
    private val main get() = controller.get()
    private val pager get() = main.findViewById<MdViewPager>(R.id.menu_viewpager)!!

    /** The main screen as Launch opens it for a signed-in device. */
    private fun openMain() {
        giveAvatar(signIn("Alice", "f"))
        val launch = Robolectric.buildActivity(Launch::class.java).setup().get()
        controller = Robolectric.buildActivity(MainActivity::class.java, nextScreen(launch)).setup()
        waitFor { true }
        // Drops screens started while opening, so nextClass only sees what the test triggers.
        shadowOf(main).clearNextStartedActivities()
    }

    /**
     * Removes the intent it reads from the queue; null when nothing was started.
     */
    private fun nextClass() = shadowOf(main).nextStartedActivity?.component?.className

    @Test
    fun theMenuTabOpensEachScreen() {
        openMain()
        // The pager opens on index 1, the same index the news link and the menu's first image
        // button lead back to.
        assertEquals(1, pager.currentItem)
        pager.currentItem = 0 // swiped to the menu tab
        waitFor { true }
        // first throws if no ProfileFragment is attached after the swipe.
        val menuFragment = main.supportFragmentManager.fragments.first { it is ProfileFragment }
        val menu = DataBindingUtil.getBinding<MenuFragmentBinding>(menuFragment.requireView())!!

        val screens = mapOf(
            menu.imgAvatar to ProfileActivity::class.java, menu.btnImageSecond to FilterActivity::class.java,
            menu.btnFirst to EditProfileActivity::class.java, menu.btnSecond to EditPortfolioActivity::class.java,
            menu.btnFourth to AffinitiesActivity::class.java, menu.btnFifth to VisitsActivity::class.java,
            menu.btnSixth to PremiumActivity::class.java, menu.btnSeventh to SettingsActivity::class.java
        )
        // mapOf keeps insertion order, and each click's intent is read before the next click, so a
        // wrong mapping fails at the button that caused it.
        for ((button, screen) in screens) {
            button.performClick()
            assertEquals(screen.name, nextClass())
        }
        assertEquals(View.GONE, menu.btnThird.visibility) // hidden settings: alpha builds only
        menu.btnImageFirst.performClick()
        waitFor { true }
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun deepLinksRouteToTheirScreens() {
        openMain()
        fun open(link: String) {
            App.handleUrl(main, link)
            val view = shadowOf(main).nextStartedActivity
            // The link must resolve to MainActivity through the manifest's filters, so it returns
            // to the main screen as a new intent.
            assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
            // Delivering the intent makes the main screen start the routed screen, which the
            // checks below take from its queue.
            controller.pause().newIntent(view).resume() // Android pauses a shown activity for a new intent
            waitFor { true }
        }

        open("smax://app/likes")
        val likes = shadowOf(main).nextStartedActivity
        assertEquals(AffinitiesActivity::class.java.name, likes.component!!.className)
        // Likes pass likedBy true. Matches, below, must pass false, read with the opposite default
        // so a missing extra fails.
        assertEquals(true, likes.getBooleanExtra("likedBy", false))
        open("smax://app/matches")
        assertEquals(false, shadowOf(main).nextStartedActivity.getBooleanExtra("likedBy", true))
        open("smax://app/messages/p42")
        assertEquals(ChatActivity::class.java.name, nextClass())
        open("smax://app/certification")
        assertEquals(EditProfileActivity::class.java.name, nextClass())
        open("smax://app/match/p42")
        val alert = shadowOf(main).nextStartedActivity
        assertEquals(MatchAlertActivity::class.java.name, alert.component!!.className)
        assertEquals("p42", alert.getStringExtra("profile_id"))
        open("smax://app/messages")
        // Messages and news links switch tabs instead of starting a screen: messages to index 2,
        // news to index 1.
        assertEquals(2, pager.currentItem)
        open("smax://app/news")
        assertEquals(1, pager.currentItem)
    }
}
