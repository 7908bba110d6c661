/*
 * Checks the blocked-profiles screen against a live chat connection. Blocks are made through
 * CallSignaling once it has connected, and the list must then show both pseudos. Unblocking one
 * goes through its row checkbox, the logo image and the popup's unblock button, reached through
 * private members. Success is checked in three places: the list, CallSignaling's static block
 * check and the server's action records.
 */
package mobi.zalmerix.smax.ui.blacklist

import android.content.Intent
import android.widget.CheckBox
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import app.databinding.BlacklistActivityBinding
import message.CallSignaling
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.member
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import profile.api.AppConfig

/** The blocked profiles are listed with their summaries, and can be unblocked. */
class BlacklistTest : HostTest() {

    /**
     * Reads the pseudo of each row laid out as a child; rows that are not laid out are not
     * counted.
     */
    private fun ListView.names() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.txtLinkedUsername)!!.text.toString() }

    @Test
    fun blockedProfilesAreListedAndOneIsUnblocked() {
        giveAvatar(signIn("Bruno"))
        val anna = server.seedProfile("Anna", "f", "1992-03-04", 48.8, 2.3)
        val bea = server.seedProfile("Bea", "f", "1994-06-07", 48.9, 2.4)
        val screen = Robolectric.buildActivity(BlacklistActivity::class.java, Intent(app, BlacklistActivity::class.java)).setup().get()
        val chat = KoinJavaComponent.get<CallSignaling>(CallSignaling::class.java)
        // The blocks are sent only once the connection is up and no longer connecting.
        assertTrue(waitFor { chat.isConnected && !chat.isConnecting })
        val api = KoinJavaComponent.get<AppConfig>(AppConfig::class.java)
        chat.blockJid(anna, api)
        chat.blockJid(bea, api)

        val list = screen.member<BlacklistActivityBinding>("binding").blacklistList
        // The pseudos are sorted because the order of the rows is not what this test checks.
        assertTrue(waitFor { list.names().sorted() == listOf("Anna", "Bea") })

        // Rows carry the profile id as their tag, so Anna's row is found by her id and not by her
        // position.
        val annaRow = (0 until list.childCount).map { list.getChildAt(it) }.first { it.tag == anna }
        annaRow.findViewById<CheckBox>(R.id.chkRemoveLinkedUser)!!.performClick()
        screen.member<BlacklistActivityBinding>("binding").logoImage.performClick()
        screen.member<PopupWindow>("mPopupMenu").contentView.findViewById<TextView>(R.id.btnUnblock)!!.performClick()

        assertTrue(waitFor { list.names() == listOf("Bea") })
        // The static check reads Anna as unblocked as soon as the list has dropped her row.
        assertFalse(CallSignaling.isBlocked(anna))
        assertTrue(waitFor { server.records("action").any { it["action"].asString == "block_remove" && it["profileId"].asString == anna } })
    }
}
