/*
 * Runs the match alert screen for users placed at the same spot. The first test makes a match,
 * waits until the screen can send, then checks an empty send, a real send, the stored message and
 * the credit count. The second checks that the inspiration dialog survives a recreate and closes
 * on its cancel button.
 */
package mobi.zalmerix.smax.ui.matchalert

import android.view.View
import app.databinding.MatchAlertActivityBinding
import database.MessageStorage
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.Device
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.member
import mobi.zalmerix.smax.openSession
import mobi.zalmerix.smax.seedAt
import mobi.zalmerix.smax.signInAt
import mobi.zalmerix.smax.somewhere
import mobi.zalmerix.smax.ui.chat.ChatViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** From the match alert, the first message goes out over the chat; a match chats for free; an empty one is not sent. */
class MatchAlertTest : HostTest() {

    @Test
    fun theFirstMessageGoesToTheMatchOverTheChatWithoutACredit() {
        val here = somewhere()
        val me = signInAt("Paul", "m", here)
        val anna = seedAt("Anna", "f", here)
        // Each likes the other, making them a match.
        Device(anna).like(me)
        Device(me).like(anna)

        openSession()
        val screen = Robolectric.buildActivity(MatchAlertActivity::class.java, MatchAlertActivity.createIntent(app, anna)).setup().get()
        val binding = screen.member<MatchAlertActivityBinding>("binding")
        // sending allowed as canSendMessage allows it: connected, the chat status and the own credits loaded
        val chatStatus = ChatViewModel::class.java.getDeclaredField("newChatAllowed").apply { isAccessible = true }
        // All must hold before the clicks below, or a send refused for another reason would look
        // like the empty-field refusal.
        assertTrue(waitFor { binding.messageEdit.isEnabled && screen.isChatConnected && !screen.isChatConnecting &&
            chatStatus.get(binding.presenter) != null && App.profileSelf?.creditsCounters != null })
        // an empty field sends nothing: the alert stays open and says nothing of a sent message
        binding.sendButton.performClick()
        assertFalse(screen.isFinishing)
        assertFalse(ShadowToast.showedToast(app.getString(R.string.message_sent)))

        binding.messageEdit.setText("Hello Anna")
        binding.sendButton.performClick()
        // A non-empty message closes the alert and shows the sent toast.
        assertTrue(screen.isFinishing)
        assertTrue(ShadowToast.showedToast(app.getString(R.string.message_sent)))

        val storage = KoinJavaComponent.get<MessageStorage>(MessageStorage::class.java)
        // sent to the chat server (-1: sent, not yet acknowledged)
        assertTrue(waitFor {
            // getConversation returns a cursor, closed by use after each check.
            storage.getConversation(anna, true).use { it.moveToFirst() && it.getInt(it.getColumnIndexOrThrow("delivered")) == -1 }
        })
        storage.getConversation(anna, true).use {
            it.moveToFirst()
            assertTrue(it.getString(it.getColumnIndexOrThrow("content")).contains("Hello Anna"))
        }
        // The free credit count read from the API is 3 after the send, which the test takes as no
        // credit spent on a match.
        assertEquals(3, Device(me).call("GET", "").asJsonObject["credits"].asJsonObject["free"].asInt)
    }

    @Test
    fun theInspirationsAreRestoredWhenTheAlertIsRecreatedAndCloseOnCancel() {
        val here = somewhere()
        signInAt("Paul", "m", here)
        val anna = seedAt("Anna", "f", here)
        openSession()
        val alert = Robolectric.buildActivity(MatchAlertActivity::class.java, MatchAlertActivity.createIntent(app, anna)).setup()
        // The dialog is opened through the presenter instead of a view click.
        alert.get().member<MatchAlertActivityBinding>("binding").presenter!!.onSecondaryClicked()
        assertTrue(shownDialog(alert.get(), "inspiration") != null)

        val screen = alert.recreate().get()
        // Looked up on the recreated activity, so the dialog must have been restored by its
        // fragment manager.
        shownDialog(screen, "inspiration")!!.findViewById<View>(R.id.btnCancel)!!.performClick()
        assertTrue(waitFor { screen.supportFragmentManager.findFragmentByTag("inspiration") == null })
    }
}
