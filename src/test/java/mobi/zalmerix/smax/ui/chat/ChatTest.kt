/*
 * Tests conversations between the app under test and a second chat client built in-process for a
 * seeded peer, each with its own message storage. A test signs in with an avatar and creates the
 * peer's Phone. It then opens ChatActivity after Launch and waits until chat login, chat status
 * and credits have loaded, and only then acts on either side. Results are read as rows from both
 * storages, from the Phone's ack list and from the server's records. Phones are kept in a list so
 * that every client is disconnected after each test.
 */
package mobi.zalmerix.smax.ui.chat

import android.app.Activity
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.databinding.ChatActivityBinding
import database.MessageStorage
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import message.CallSignaling
import message.ChatListener
import message.ChatMessage
import message.ChatMessageSticker
import message.ImageMessage
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.Launch
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.member
import mobi.zalmerix.smax.ui.capture.CaptureActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A conversation with another profile, whose phone is a second chat client on prosody. */
class ChatTest : HostTest() {

    /** Another profile's phone: its own chat client and storage, logged in with its session's chat account. */
    inner class Phone(val id: String) {
        /**
         * The wrapper puts database files under the peer's id as a prefix, so the phone's storage
         * never opens the app's own database.
         */
        val storage = MessageStorage(object : ContextWrapper(app) {
            override fun getDatabasePath(name: String) = File(app.filesDir, "$id-$name")
        }).apply { open() }
        /**
         * This client is built directly with the app context and the phone's storage. It is
         * separate from the chat the screens use.
         */
        val chat = CallSignaling(app, storage)

        /** What the client told of this phone's messages: false when one went out unacknowledged or
         *  came back refused, true when its receipt came. */
        val acks = ArrayList<Boolean>().also { list ->
            chat.addListener(object : ChatListener {
                override fun onChatMessageAck(from: String, sent: Boolean, error: String?) {
                    list.add(sent)
                }
            })
        }

        init {
            // runBlocking waits for the peer's session before connecting. The !! fails the test at
            // once when the session or its chat credentials are missing.
            chat.connect(runBlocking { apiOf(id).getSession().body()!!.chatCredentials!! })
        }

        /**
         * The text travels as a sticker message whose sender is a Profile with only this phone's
         * id set.
         */
        fun send(to: String, text: String) =
            chat.sendMessage(ChatMessageSticker(to, false, Profile().apply { id = this@Phone.id }, false).apply { this.text = text })

        fun rows(with: String) = rows(storage, with)
    }

    /** The conversation with [with] as "<sent> <status> <text, or picture url>" rows. */
    private fun rows(storage: MessageStorage, with: String): List<String> = storage.getConversation(with, true).use { c ->
        generateSequence { if (c.moveToNext()) c else null }.map {
            val m = ChatMessage.fromCursor(it)
            "${it.getInt(it.getColumnIndexOrThrow("sent"))} ${it.getInt(it.getColumnIndexOrThrow("delivered"))} " +
                if (m is ImageMessage) m.url else (m as ChatMessageSticker).text
        }.toList()
    }

    private val phones = ArrayList<Phone>()

    @After
    fun hangUp() = phones.forEach { it.chat.disconnect() }

    /** This device's profile, with an avatar (screens connect the chat only then). */
    private fun signInWithAvatar(pseudo: String, gender: String): String = signIn(pseudo, gender).also { giveAvatar(it) }

    private fun phoneOf(pseudo: String, gender: String): Phone =
        Phone(server.seedProfile(pseudo, gender, "1990-05-01", 48.85, 2.35)).also { phones.add(it) }

    /** Launch opens the session, then the chat with [peer] opens as the chat list opens it. */
    private fun openChat(peer: Phone, pseudo: String): Pair<ChatActivity, ChatActivityBinding> {
        // Only the screen Launch starts is fetched here; it is not built, and its result is
        // dropped.
        nextScreen(Robolectric.buildActivity(Launch::class.java).setup().get())
        val chat = Robolectric.buildActivity(ChatActivity::class.java,
            ChatActivity.createChatIntent(app, peer.id, pseudo, false)).setup().get()
        // Logged in to the chat host (connected and no longer connecting), and sending allowed as
        // canSendMessage allows it: the chat status and the own credits loaded.
        assertTrue(waitFor { chat.isChatConnected && !chat.isChatConnecting &&
            chat.viewModel.member<Boolean?>("newChatAllowed") != null && App.profileSelf?.creditsCounters != null })
        val root = chat.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        // The binding is read from the root of the content frame, as in the other screen tests.
        return chat to DataBindingUtil.getBinding<ChatActivityBinding>(root)!!
    }

    private fun type(binding: ChatActivityBinding, text: String) {
        binding.inputField.setText(text)
        binding.btnSend.performClick()
    }

    @Test
    fun aTextReachesTheOtherPhoneAndItsReplyShowsAndIsAcknowledgedAsRead() {
        val me = signInWithAvatar("Alan", "m")
        val bea = phoneOf("Bea", "f")
        val (chat, binding) = openChat(bea, "Bea")

        type(binding, "hello Bea")
        // Bea's stored copy reads sent 0 and status 1, while Alan's own copy reads sent 1 and
        // status 1.
        assertTrue(waitFor { bea.rows(me) == listOf("0 1 hello Bea") })
        assertTrue(waitFor { rows(chat.messageStorage, bea.id) == listOf("1 1 hello Bea") })

        bea.send(me, "hi Alan")
        assertTrue(waitFor { binding.contentList.adapter.count == 2 })
        // Once the reply has reached the list, Bea's stored copy of it must reach status 4, the
        // state this test's name calls acknowledged as read.
        assertTrue(waitFor { bea.rows(me).last() == "1 4 hi Alan" })
    }

    @Test
    fun aPictureFromTheCaptureScreenIsUploadedAndReachesTheOtherPhone() {
        val me = signInWithAvatar("Alan", "m")
        val bea = phoneOf("Bea", "f")
        val (chat, binding) = openChat(bea, "Bea")
        bea.send(me, "hi Alan")
        // Bea writes first, so the conversation already exists when the picture is sent.
        assertTrue(waitFor { binding.contentList.adapter.count == 1 })

        binding.btnPhoto.performClick()
        val capture = shadowOf(chat).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, capture.intent.component!!.className)
        // The capture screen's answer for a picture taken from the gallery (CaptureTest).
        val jpeg = File(app.cacheDir, "pic.jpg").also { ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it) }
        shadowOf(chat).receiveResult(capture.intent, Activity.RESULT_OK,
            Intent().setData(Uri.fromFile(jpeg)).putExtra("is_video", false).putExtra("from_gallery", true))

        // A lambda, so that each poll reads the server's records afresh.
        val sent = { server.records("message").filter { it["from"].asString == me } }
        assertTrue(waitFor { sent().size == 1 })
        // The row Bea stores for a picture holds its url, so the normal url the server recorded
        // must be her last row's text.
        val url = sent().single()["urls"].asJsonObject["normal"].asString
        assertTrue(waitFor { bea.rows(me).last() == "0 1 $url" })
    }

    private fun confirm(chat: ChatActivity) {
        // The wait's result is ignored; a missing dialog then fails at the cast.
        waitFor { chat.supportFragmentManager.findFragmentByTag("dialog") != null }
        val dialog = chat.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // dismissNow removes the fragment at once, so the next confirm cannot find this one under
        // the same tag.
        dialog.dismissNow()
    }

    @Test
    fun aBlockedProfilesMessagesAreRefusedUntilUnblocked() {
        val me = signInWithAvatar("Alan", "m")
        val bea = phoneOf("Bea", "f")
        val (chat, binding) = openChat(bea, "Bea")

        binding.txtHeader.performClick()
        confirm(chat)
        // The header doubles as the block toggle: once blocked, its text becomes the unblock
        // string.
        assertTrue(waitFor { CallSignaling.isBlocked(bea.id) && binding.txtHeader.text == chat.getString(R.string.unblock) })
        bea.send(me, "are you there?")
        // Out without receipt, then bounced by the server.
        assertTrue(waitFor { bea.acks == listOf(false, false) })
        // A refused message leaves no row on the blocking side.
        assertEquals(emptyList<String>(), rows(chat.messageStorage, bea.id))

        binding.txtHeader.performClick()
        confirm(chat)
        assertTrue(waitFor { !CallSignaling.isBlocked(bea.id) })
        bea.send(me, "hello again")
        assertTrue(waitFor { rows(chat.messageStorage, bea.id) == listOf("0 1 hello again") })
        // Acks accumulate across the test: the two false from the refused message, then false when
        // the new message goes out and true when its receipt comes.
        assertTrue(waitFor { bea.acks == listOf(false, false, false, true) })
        // The server keeps every profile's actions: this test's are its own profile's.
        assertEquals(listOf("block_add", "block_remove"),
            server.records("action").filter { it["from"].asString == me }.map { it["action"].asString })
    }
}
