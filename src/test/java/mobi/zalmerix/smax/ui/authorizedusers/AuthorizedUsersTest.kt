/*
 * Exercises the screen listing who may see the signed-in profile's private pictures. The
 * authorizations are made through the API before the screen opens. Revoking goes through the row's
 * checkbox, then the header image, then the delete button of the popup. The test then checks three
 * things: the server's authorization list, the adapter count, and the revoke message Bob's chat
 * client receives. The empty case checks the invitation that leads back to the main screen.
 */
package mobi.zalmerix.smax.ui.authorizedusers

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import app.databinding.AuthorizedUsersBinding
import kotlinx.coroutines.runBlocking
import message.ChatListener
import message.ChatMessage
import message.PrivateAccessMessage
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The list of who may see my private pictures, and revoking one of them. */
class AuthorizedUsersTest : HostTest() {

    /**
     * Every seeded profile shares the same gender, birth date and coordinates; only the pseudo
     * differs.
     */
    private fun seed(pseudo: String) = server.seedProfile(pseudo, "m", "1988-04-02", 48.86, 2.34)

    private fun openList(me: String): Pair<AuthorizedUsersActivity, AuthorizedUsersBinding> {
        // The avatar and the loaded session are in place before the activity is built and set up.
        giveAvatar(me)
        loadSession()
        val activity = Robolectric.buildActivity(AuthorizedUsersActivity::class.java, Intent(app, AuthorizedUsersActivity::class.java)).setup().get()
        return activity to bindingOf(activity)
    }

    @Test
    fun aRevokedUserLeavesTheListAndIsTold() {
        val me = signIn("Alice", "f")
        val bob = seed("Bob")
        val carol = seed("Carol")
        runBlocking {
            apiOf(me).authorizePortfolioPhoto(me, bob)
            apiOf(me).authorizePortfolioPhoto(me, carol)
        }
        val told = ArrayList<ChatMessage>()
        // The listener is attached before any revoke, so the notice cannot arrive unseen.
        chatOf(bob).addListener(object : ChatListener {
            override fun onChatMessage(message: ChatMessage, time: Long) { told.add(message) }
        })
        val (activity, binding) = openList(me)
        val list = binding.authorizedUsersList
        assertTrue(waitFor { list.adapter.count == 2 })

        // populateItems lays the adapter's rows out as children, so a row can be found by its tag,
        // which holds the profile id.
        shadowOf(list).populateItems()
        val bobRow = (0 until list.childCount).map { list.getChildAt(it) }.first { it.tag == bob }
        bobRow.findViewById<CheckBox>(R.id.chkRemoveLinkedUser)!!.performClick()
        binding.imageView.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btnDelete)!!.performClick()

        // The server must keep exactly Carol, in a one-element list, so Bob's authorization is
        // gone and no other authorization was touched.
        assertTrue(waitFor { runBlocking { apiOf(me).getPortfolioAuthorizations(me).body()!!.map { it.id } } == listOf(carol) })
        assertTrue(waitFor { list.adapter.count == 1 })
        // The revoke message must name me as the peer, which tells Bob whose pictures he lost.
        assertTrue(waitFor { told.any { it is PrivateAccessMessage && it.event == PrivateAccessMessage.EVENT_REVOKE && it.peerId == me } })
    }

    @Test
    fun anEmptyListInvitesToChat() {
        val me = signIn("Alice", "f")
        val (activity, binding) = openList(me)
        assertTrue(waitFor { binding.emptyLayout.visibility == View.VISIBLE })
        binding.chatButton.performClick()
        val next = nextScreen(activity)!!
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The main screen must be opened with selected_page set to 2; the default of -1 would show
        // a missing extra.
        assertEquals(2, next.getIntExtra("selected_page", -1))
    }
}
