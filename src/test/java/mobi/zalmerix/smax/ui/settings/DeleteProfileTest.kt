/*
 * Drives profile deletion from Settings. openDeleteProfile clicks the delete button and builds the
 * screen from the intent Settings started; the tests then pick a reason by its tag, press OK and
 * answer the confirm_delete dialog. A completed deletion must leave an unregistration record with
 * reason and comment, a deleted record, no signed-in profile, and a restart at Launch that clears
 * the task. An incomplete form must show no dialog and delete nothing.
 */
package mobi.zalmerix.smax.ui.settings

import android.content.Intent
import android.os.Looper
import android.widget.RadioButton
import app.databinding.DeleteProfileActivityBinding
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.Launch
import mobi.zalmerix.smax.confirm
import mobi.zalmerix.smax.member
import mobi.zalmerix.smax.openSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A profile is deleted on the server with its reason, and the app starts over. */
class DeleteProfileTest : HostTest() {

    private fun openDeleteProfile(): Pair<DeleteProfileActivity, DeleteProfileActivityBinding> {
        val (settings, binding) = openSettings()
        binding.btnDeleteProfile.performClick()
        val screen = Robolectric.buildActivity(DeleteProfileActivity::class.java, nextScreen(settings)).setup().get()
        // The binding is read from the activity's field named binding, so the test fills the same
        // views the screen reads.
        return screen to screen.member("binding")
    }

    /**
     * Finds the radio button by its tag rather than its position; first throws if no button
     * carries the tag.
     */
    private fun DeleteProfileActivityBinding.reason(tag: String) =
        (0 until reasonGroup.childCount).map { reasonGroup.getChildAt(it) as RadioButton }.first { it.tag == tag }

    @Test
    fun aDeletedProfileIsGoneFromTheServerAndTheAppStartsOver() {
        val id = signIn("Oscar")
        giveAvatar(id)
        val (screen, form) = openDeleteProfile()

        form.reason("o").performClick()
        form.otherReason.setText("Met someone")
        screen.findViewById<android.view.View>(R.id.btnOK)!!.performClick()
        waitFor { screen.supportFragmentManager.findFragmentByTag("confirm_delete") != null }
        confirm(screen, "confirm_delete")

        val next = nextScreen(screen)!!
        assertEquals(Launch::class.java.name, next.component!!.className)
        // FLAG_ACTIVITY_CLEAR_TASK means the restarted app keeps no screen from before the
        // deletion.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val reason = server.records("unregistration").last { it["from"].asString == id }.getAsJsonObject("reason")
        assertEquals("o", reason["reason"].asString)
        assertEquals("Met someone", reason["comment"].asString)
        assertTrue(server.records("deleted").any { it["profile"].asString == id })
        assertNull(App.profileSelf)
    }

    @Test
    fun noReasonNoDeletion() {
        val id = signIn("Olga", "f")
        giveAvatar(id)
        val (screen, form) = openDeleteProfile()

        // OK is pressed first with nothing chosen, then with reason o but its comment left empty;
        // neither press may lead to the dialog.
        screen.findViewById<android.view.View>(R.id.btnOK)!!.performClick()
        form.reason("o").performClick()
        screen.findViewById<android.view.View>(R.id.btnOK)!!.performClick()
        // Running the main looper's pending work lets any dialog that OK posted appear before its
        // absence is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(screen.supportFragmentManager.findFragmentByTag("confirm_delete"))
        assertTrue(server.records("deleted").none { it["profile"].asString == id })
    }
}
