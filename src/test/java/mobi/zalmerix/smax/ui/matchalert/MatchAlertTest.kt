package mobi.zalmerix.smax.ui.matchalert

import android.view.ViewGroup
import android.widget.EditText
import database.MessageStorage
import mobi.zalmerix.smax.Device
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.openSession
import mobi.zalmerix.smax.seedAt
import mobi.zalmerix.smax.signInAt
import mobi.zalmerix.smax.somewhere
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric

/** From the match alert, the first message goes out over the chat; a match chats for free. */
class MatchAlertTest : HostTest() {

    @Test
    fun theFirstMessageGoesToTheMatchOverTheChatWithoutACredit() {
        val here = somewhere()
        val me = signInAt("Paul", "m", here)
        val anna = seedAt("Anna", "f", here)
        Device(anna).like(me)
        Device(me).like(anna)

        openSession()
        val screen = Robolectric.buildActivity(MatchAlertActivity::class.java, MatchAlertActivity.createIntent(app, anna)).setup().get()
        val views = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val message = views.getChildAt(0) as EditText
        assertTrue(waitFor { message.isEnabled })
        message.setText("Hello Anna")
        // the send button; a tap while the chat is still loading is answered "please wait"
        assertTrue(waitFor { views.getChildAt(3).performClick(); screen.isFinishing })

        val storage = KoinJavaComponent.get<MessageStorage>(MessageStorage::class.java)
        // sent to the chat server (-1: sent, not yet acknowledged)
        assertTrue(waitFor {
            storage.getConversation(anna, true).use { it.moveToFirst() && it.getInt(it.getColumnIndexOrThrow("delivered")) == -1 }
        })
        storage.getConversation(anna, true).use {
            it.moveToFirst()
            assertTrue(it.getString(it.getColumnIndexOrThrow("content")).contains("Hello Anna"))
        }
        assertEquals(3, Device(me).call("GET", "").asJsonObject["credits"].asJsonObject["free"].asInt)
    }
}
