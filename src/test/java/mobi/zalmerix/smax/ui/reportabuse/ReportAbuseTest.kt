/*
 * Signs in, opens the report screen for a seeded profile, picks a reason, adds free text and
 * submits. It then checks both effects: the server's report record, and the block, seen locally
 * through CallSignaling and on the server as a block_add action. The screen must finish with
 * RESULT_OK.
 */
package mobi.zalmerix.smax.ui.reportabuse

import android.app.Activity
import android.widget.RadioButton
import app.databinding.ReportAbuseBinding
import message.CallSignaling
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.member
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A report on a profile blocks it and is recorded by the server with its reason. */
class ReportAbuseTest : HostTest() {

    @Test
    fun aReportIsRecordedAndTheProfileBlocked() {
        val me = signIn("Rita", "f")
        giveAvatar(me)
        val other = server.seedProfile("Victor", "m", "1985-02-03", 48.86, 2.34)
        val intent = ReportAbuseActivity.createIntent(app, other, "Victor")
        val screen = Robolectric.buildActivity(ReportAbuseActivity::class.java, intent).setup().get()
        val chat = KoinJavaComponent.get<CallSignaling>(CallSignaling::class.java)
        // The form is used only once the chat connection has settled, since the block is later
        // read back through the same CallSignaling.
        assertTrue(waitFor { chat.isConnected && !chat.isConnecting })

        val form = screen.member<ReportAbuseBinding>("binding")
        // The radio button with view id 3 is the choice the server is expected to record as type
        // fake.
        screen.findViewById<RadioButton>(3)!!.performClick()
        form.reasonInput.setText("Not his photos")
        form.submitButton.performClick()

        assertTrue(waitFor { screen.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // last takes the newest report from this account, so older reports by the same sender
        // cannot satisfy the checks.
        val report = server.records("report").last { it["from"].asString == me }
        assertEquals(other, report["to"].asString)
        assertEquals("fake", report.getAsJsonObject("report")["type"].asString)
        assertEquals("Not his photos", report.getAsJsonObject("report")["description"].asString)
        assertTrue(waitFor { CallSignaling.isBlocked(other) })
        assertTrue(server.records("action").any { it["from"].asString == me && it["action"].asString == "block_add" })
    }
}
