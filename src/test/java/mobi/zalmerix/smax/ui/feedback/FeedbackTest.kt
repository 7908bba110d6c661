/*
 * Tests the feedback form, reached from Settings and from the banned screen. The fill extension
 * writes every field through the form's binding, then idles the main looper so the form sees the
 * values. Each test then checks which server record list, "suggest" or "feedback", got an entry
 * for this profile or device. A malformed email must leave no record at all.
 */
package mobi.zalmerix.smax.ui.feedback

import android.os.Looper
import app.databinding.FeedbackActivityBinding
import app.databinding.BannedActivityBinding
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.Launch
import mobi.zalmerix.smax.ui.banned.BannedActivity
import mobi.zalmerix.smax.confirm
import mobi.zalmerix.smax.member
import mobi.zalmerix.smax.openSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A suggestion sent from Settings is recorded by the server. */
class FeedbackTest : HostTest() {

    /**
     * Spinner position 2 becomes the type "idea" in the suggestion test; the email is the only
     * field that varies between tests.
     */
    private fun FeedbackActivityBinding.fill(email: String) {
        typeSpinner.setSelection(2)
        firstNameText.setText("Iris")
        lastNameText.setText("Lenoir")
        emailField.setText(email)
        descriptionText.setText("A dark theme please")
        // Runs pending main-thread work so text watchers and the spinner listener have run before
        // the send button is clicked.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aSuggestionIsRecordedByTheServer() {
        val id = signIn("Iris", "f")
        giveAvatar(id)
        val (settings, settingsBinding) = openSettings()
        settingsBinding.btnFeedback.performClick()
        // The form is built from the intent Settings started, so it gets the same extras as a real
        // launch.
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java, nextScreen(settings)).setup().get()
        val form = screen.member<FeedbackActivityBinding>("binding")

        form.fill("iris@example.org")
        form.sendButton.performClick()

        // A validation_error dialog also appears after a successful send, and the test waits for
        // it as the sign that the request finished.
        assertTrue(waitFor { screen.supportFragmentManager.findFragmentByTag("validation_error") != null })
        // The last "suggest" record sent from this profile; earlier records from other tests are
        // skipped by the "from" filter.
        val feedback = server.records("suggest").last { it["from"].asString == id }.getAsJsonObject("feedback")
        assertEquals("idea", feedback["type"].asString)
        assertEquals("iris@example.org", feedback["email"].asString)
        assertEquals("A dark theme please", feedback["description"].asString)
        // Confirming that dialog is what closes the form.
        confirm(screen, "validation_error")
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aWrongEmailIsRefusedAndNothingSent() {
        val id = signIn("Jules")
        giveAvatar(id)
        val (settings, settingsBinding) = openSettings()
        settingsBinding.btnFeedback.performClick()
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java, nextScreen(settings)).setup().get()
        val form = screen.member<FeedbackActivityBinding>("binding")

        // The address has no "@", so the form must refuse it locally.
        form.fill("jules.example.org")
        form.sendButton.performClick()
        // Lets any send that was started reach the server before checking that none arrived.
        shadowOf(Looper.getMainLooper()).idle()

        assertNotNull(screen.supportFragmentManager.findFragmentByTag("validation_error"))
        assertTrue(server.records("suggest").none { it["from"].asString == id })
    }

    @Test
    fun aBannedDeviceWritesToSupportWithoutProfile() {
        val id = signIn("Kurt")
        server.banDevice(server.deviceOf(id))
        // Launch, started on a banned device, must open BannedActivity; building it from Launch's
        // next intent proves that route.
        val banned = Robolectric.buildActivity(BannedActivity::class.java, nextScreen(Robolectric.buildActivity(Launch::class.java).setup().get())).setup().get()
        banned.member<BannedActivityBinding>("binding").btnContact.performClick()
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java, nextScreen(banned)).setup().get()
        val form = screen.member<FeedbackActivityBinding>("binding")

        form.fill("kurt@example.org")
        form.sendButton.performClick()

        // Without a profile the server files the message under "feedback", keyed by the device
        // rather than a profile id.
        assertTrue(waitFor { server.records("feedback").any { it["device"].asString == server.deviceOf(id) } })
        val feedback = server.records("feedback").last { it["device"].asString == server.deviceOf(id) }.getAsJsonObject("feedback")
        // The type is "ban" although fill chose the same spinner position that gave "idea" in the
        // suggestion test.
        assertEquals("ban", feedback["type"].asString)
        assertEquals("kurt@example.org", feedback["email"].asString)
    }
}
