package mobi.zalmerix.smax.ui.matchalert

import android.view.ViewGroup
import android.widget.EditText
import database.MessageStorage
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.Device
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.openSession
import mobi.zalmerix.smax.seedAt
import mobi.zalmerix.smax.signInAt
import mobi.zalmerix.smax.confirm
import mobi.zalmerix.smax.startedScreen
import mobi.zalmerix.smax.ui.premium.PremiumActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import mobi.zalmerix.smax.somewhere
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric

/** Job 10: from the match alert, the first message goes out over the chat and the chat is paid. */
class MatchAlertTest : HostTest() {

    /** Paul and Anna like each other; the match alert about Anna, with [text] typed and sent. */
    private fun sendFirstMessage(text: String, credits: Int = 3): Triple<String, String, MatchAlertActivity> {
        val here = somewhere()
        val me = signInAt("Paul", "m", here)
        val anna = seedAt("Anna", "f", here)
        Device(anna).like(me)
        Device(me).like(anna)
        if (credits < 3) Device(me).call("POST", "premium/consume", "{\"credits\":${3 - credits}}".toRequestBody("application/json".toMediaType()))

        openSession()
        val screen = Robolectric.buildActivity(MatchAlertActivity::class.java, MatchAlertActivity.createIntent(app, anna)).setup().get()
        val views = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val message = views.getChildAt(0) as EditText
        // the match is fetched (not cached here), then the chat state is loaded again for it
        var fetched = 0L
        assertTrue(waitFor {
            if (fetched == 0L && (App.getProfile(anna) as? Profile)?.gender == "f") fetched = System.currentTimeMillis()
            message.isEnabled && fetched > 0 && System.currentTimeMillis() - fetched > 500
        })
        message.setText(text)
        // the send button; a tap while the chat is still loading is answered "please wait"
        waitFor { views.getChildAt(3).performClick(); screen.isFinishing || screen.supportFragmentManager.findFragmentByTag("dialog") != null }
        return Triple(me, anna, screen)
    }

    @Test
    fun theFirstMessageIsSentToTheMatchOverTheChat() {
        val (me, anna, screen) = sendFirstMessage("Hello Anna")
        assertTrue(screen.isFinishing)

        val storage = KoinJavaComponent.get<MessageStorage>(MessageStorage::class.java)
        assertTrue(waitFor {
            storage.getConversation(anna, true).use { it.moveToFirst() && it.getInt(it.getColumnIndexOrThrow("delivered")) == -1 }
        })
        storage.getConversation(anna, true).use {
            it.moveToFirst()
            assertTrue(it.getString(it.getColumnIndexOrThrow("content")).contains("Hello Anna"))
        }
        assertTrue(waitFor { Device(me).call("GET", "").asJsonObject["credits"].asJsonObject["free"].asInt == 2 })
    }

    @Test
    fun withoutCreditsLeftTheFirstMessageOpensThePremiumOffer() {
        val (_, anna, screen) = sendFirstMessage("Hello Anna", credits = 0)
        assertFalse(screen.isFinishing)
        confirm(screen, "dialog")
        assertTrue(startedScreen(screen, PremiumActivity::class.java) != null)
        assertFalse(KoinJavaComponent.get<MessageStorage>(MessageStorage::class.java).getConversation(anna, true).use { it.moveToFirst() })
    }
}
