/*
 * Walks a banned device from launch to the feedback form. The server bans the device of a
 * signed-in profile, Launch routes to the ban screen, and its contact button opens
 * FeedbackActivity. The form is filled through its data binding and sent. The server's feedback
 * records are then polled for one from this device.
 */
package mobi.zalmerix.smax.ui.banned

import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.databinding.FeedbackActivityBinding
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.Launch
import mobi.zalmerix.smax.ui.feedback.FeedbackActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A banned user contacts support from the ban screen; the server keeps the message. */
class BannedTest : HostTest() {

    @Test
    fun aBannedUserContactsSupport() {
        val id = signIn("Bob")
        val device = server.deviceOf(id)
        server.banDevice(device)
        val launch = Robolectric.buildActivity(Launch::class.java).setup().get()
        // The ban screen is built from the very intent Launch started, extras included.
        val banned = Robolectric.buildActivity(BannedActivity::class.java, nextScreen(launch)).setup().get()

        banned.findViewById<View>(R.id.btnContact)!!.performClick()
        val next = shadowOf(banned).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, next.component!!.className)
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, next).setup().get()
        // The binding is read from the first child of the content frame, which is the root of the
        // layout the activity set.
        val form = DataBindingUtil.getBinding<FeedbackActivityBinding>(feedback.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))!!
        form.firstNameText.setText("Bob")
        form.lastNameText.setText("Martin")
        form.descriptionText.setText("Why is my account banned?")
        form.emailField.setText("bob@example.org")
        form.sendButton.performClick()

        assertTrue(waitFor { server.records("feedback").any { it["device"].asString == device } })
        // last takes the newest record for this device. The form fields filled above carry no
        // type, so ban must come from the way the form was opened.
        val kept = server.records("feedback").last { it["device"].asString == device }.getAsJsonObject("feedback")
        assertEquals("ban", kept["type"].asString)
        assertEquals("Why is my account banned?", kept["description"].asString)
    }
}
