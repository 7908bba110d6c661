/*
 * Robolectric tests of the chat list that fill the app's message storage directly, open the list
 * through a deep link and act on its row views. The list fills asynchronously, so each test calls
 * rows after opening the list or changing it. rows polls the RecyclerView until the expected rows
 * are bound, and the assertions then read those rows.
 */
package app.chatlist

import android.content.Intent
import android.net.Uri
import android.widget.EditText
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ChatListItemBinding
import app.databinding.ChatListMenuFragmentBinding
import database.MessageStorage
import message.ChatMessageSticker
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.confirm
import mobi.zalmerix.smax.Launch
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.chat.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The chat list shows the conversations of the local storage; filter, delete, mark read. */
class ChatListTest : HostTest() {

    /**
     * Looked up from Koin on each access rather than built by the test.
     */
    private val storage: MessageStorage get() = KoinJavaComponent.get(MessageStorage::class.java)

    /** A message of a new profile [pseudo], kept as the chat client keeps a received one. */
    private fun received(pseudo: String, text: String): String {
        // The seeded profile's id becomes the peer id of the message, and the list and chat screen
        // are checked against that id.
        val id = server.seedProfile(pseudo, "m", "1990-05-01", 48.85, 2.35)
        val m = ChatMessageSticker(id, false, Profile().apply { this.id = id; username = pseudo; age = 35 }, false)
        m.text = text
        m.timestamp = System.currentTimeMillis()
        storage.insertMessage(m)
        // Both the message and its chat entry are written; with one message per peer, each row
        // shows one unread message.
        storage.updateChat(m)
        return id
    }

    /** Launch opens the session; then a "messages" push link opens the page of the new chats. */
    private fun openChatList(): MainActivity {
        // Launch runs first to set up the session, and then MainActivity is built with the deep
        // link.
        nextScreen(Robolectric.buildActivity(Launch::class.java).setup().get())
        return Robolectric.buildActivity(MainActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("smax://app/messages"))).setup().get()
    }

    /**
     * single() fails the test unless exactly one such fragment is attached.
     */
    private fun menu(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<ChatListMenuFragment>().single()

    /** The rows shown once the list holds [count] rows with their names. */
    private fun rows(main: MainActivity, count: Int): List<ChatListItemBinding> {
        var rows = emptyList<ChatListItemBinding>()
        assertTrue(waitFor {
            val page = menu(main).childFragmentManager.findFragmentById(R.id.chatContentFrame)
            val list = page?.view?.findViewById<RecyclerView>(R.id.rvChats)
            // Positions without a bound view holder are skipped, so the count only matches once
            // the RecyclerView has laid the rows out.
            rows = (0 until (list?.adapter?.itemCount ?: 0)).mapNotNull {
                (list!!.findViewHolderForAdapterPosition(it) as ChatListAdapter.ChatViewHolder?)?.binding
            }
            // Names must also be non-empty, which waits out rows whose binding isn't filled yet;
            // the rows returned are those from the last poll.
            rows.size == count && rows.all { it.nameText.text.isNotEmpty() }
        })
        return rows
    }


    @Test
    fun theConversationsShowNewestFirstAndARowOpensItsChat() {
        signIn("Alice", "f")
        val bob = received("Bob", "hello Alice")
        received("Carl", "hi there")
        val main = openChatList()

        val rows = rows(main, 2)
        // Carl's message was stored after Bob's, so newest-first puts Carl on top.
        assertEquals(listOf("Carl", "Bob"), rows.map { it.nameText.text.toString() })
        assertEquals(listOf("hi there", "hello Alice"), rows.map { it.messageText.text.toString() })
        assertEquals(listOf("1", "1"), rows.map { it.unreadText.text.toString() })

        // Drains the activities started so far, so the next started screen is the one the row
        // click opens.
        while (shadowOf(main).nextStartedActivity != null) continue
        rows[1].rightContainer.performClick()
        val chat = nextScreen(main)!!
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The chat opens for Bob's seeded id, passed as the "pid" extra.
        assertEquals(bob, chat.getStringExtra("pid"))
    }

    @Test
    fun aNameTypedInTheSearchKeepsItsChats() {
        signIn("Alice", "f")
        received("Bob", "hello Alice")
        received("Carl", "hi there")
        val main = openChatList()
        rows(main, 2)

        val page = menu(main).childFragmentManager.findFragmentById(R.id.chatContentFrame)!!
        // A partial name filters the list: "Ca" keeps Carl and drops Bob.
        page.requireView().findViewById<EditText>(R.id.edtSearch)!!.setText("Ca")
        assertEquals(listOf("Carl"), rows(main, 1).map { it.nameText.text.toString() })
    }

    @Test
    fun aDeletedChatLeavesTheListAndTheStorage() {
        signIn("Alice", "f")
        val bob = received("Bob", "hello Alice")
        received("Carl", "hi there")
        val main = openChatList()

        rows(main, 2)[1].avatarImage.performClick()
        confirm(main, "confirm")

        assertEquals(listOf("Carl"), rows(main, 1).map { it.nameText.text.toString() })
        assertFalse(storage.hasChat(bob))
        // Bob's messages must be gone from storage, not only his row from the list.
        assertEquals(0, storage.getConversation(bob, true).count)
    }

    @Test
    fun markingAllReadEmptiesTheUnreadOnlyList() {
        signIn("Alice", "f")
        val bob = received("Bob", "hello Alice")
        received("Carl", "hi there")
        val main = openChatList()
        rows(main, 2)

        val binding = DataBindingUtil.getBinding<ChatListMenuFragmentBinding>(menu(main).requireView())!!
        // Both chats still show with the unread-only filter, since each has one unread message.
        binding.filterSwitch.performClick()
        rows(main, 2)
        binding.btnSearch.performClick()
        // Mark-all-read sits in a popup window that the search button opens.
        shadowOf(app).latestPopupWindow.contentView.findViewById<android.view.View>(R.id.btnMarkAllAsRead)!!.performClick()
        confirm(main, "delete")

        // Once everything is read, no chat qualifies for the unread-only list, so it must empty.
        rows(main, 0)
        assertEquals(0, storage.getUnreadCount(bob))
    }
}
