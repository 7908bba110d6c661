/*
 * Opens the edit profile screen for a newly signed-in user and checks what each control saves on
 * the server. openScreen must run first: it sets id, screen, activity and binding and waits until
 * the view model holds the profile, since the controls act on it. Dialogs are found by fragment
 * tag and driven directly, and the server copy is read back with onServer, mostly inside waitFor
 * because saving finishes after the click.
 */
package mobi.zalmerix.smax.ui.editprofile

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.databinding.EditProfileActivityBinding
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.entity.ProfileSelf
import mobi.zalmerix.smax.ui.certification.CertificationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** The edit profile screen saves each field on the server (PUT profile). */
class EditProfileTest : HostTest() {

    private lateinit var id: String
    private lateinit var screen: ActivityController<EditProfileActivity>
    private lateinit var activity: EditProfileActivity
    private lateinit var binding: EditProfileActivityBinding

    private fun openScreen(pseudo: String = "Alice", certified: Boolean = false) {
        id = signIn(pseudo, "f")
        giveAvatar(id)
        // Certifying happens before loadSession so the screen sees the certified profile.
        if (certified) server.certifyProfile(id)
        loadSession()
        screen = Robolectric.buildActivity(EditProfileActivity::class.java, Intent(app, EditProfileActivity::class.java)).setup()
        activity = screen.get()
        binding = bindingOf(activity)
        // Not asserted; if the profile never loads, the checks in each test fail instead.
        waitFor { binding.viewModel!!.profile.value != null }
    }

    private fun onServer(): ProfileSelf = runBlocking { apiOf(id).getSession().body()!! }

    @Test
    fun theDescriptionIsSaved() {
        openScreen()
        binding.textProfileSectionInfos.performClick()
        val descriptionDialog = shownDialog(activity, "dialog")!!
        // The leading and trailing spaces are typed on purpose; both the server and the label must
        // hold the trimmed text.
        descriptionDialog.findViewById<EditText>(R.id.edtDialogDescr)!!.setText("  Likes hiking and jazz ")
        descriptionDialog.findViewById<android.view.View>(R.id.btnDialogDescr)!!.performClick()
        assertTrue(waitFor { onServer().description == "Likes hiking and jazz" })
        assertTrue(waitFor { binding.textProfileSectionInfos.text.toString() == "Likes hiking and jazz" })
    }

    @Test
    fun theDescriptionDialogIsRestoredWhenTheScreenIsRecreatedAndClosesOnItsButton() {
        openScreen()
        binding.textProfileSectionInfos.performClick()
        assertTrue(shownDialog(activity, "dialog") != null)
        // recreate builds a new activity, so activity is reassigned and the dialog found next is
        // the one its fragment manager restored.
        activity = screen.recreate().get()
        shownDialog(activity, "dialog")!!.findViewById<android.view.View>(R.id.btnDialogDescr)!!.performClick()
        assertTrue(waitFor { activity.supportFragmentManager.findFragmentByTag("dialog") == null })
    }

    @Test
    fun anUncertifiedProfileIsSentToCertificationAndNothingIsSaved() {
        openScreen()
        binding.switchAcceptVideoCall.performClick()
        assertEquals(CertificationActivity::class.java.name, nextScreen(activity)?.component?.className)
        // Still true on the server, so the switch click saved nothing for an uncertified profile.
        assertTrue(onServer().acceptVideoCalls)
    }

    @Test
    fun aCertifiedProfileChoosesToHearOnlyFromCertifiedOnes() {
        openScreen(certified = true)
        binding.switchPrivacy.performClick()
        assertTrue(waitFor { onServer().acceptMessagesOnlyFromCertified })
    }

    @Test
    fun aBirthDateUnderTheMinimumAgeIsRefusedAndAnAdultOneIsSaved() {
        openScreen()
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        // Each pick opens the picker through the view model and waits until the dialog fragment is
        // gone before the next step.
        fun pick(year: Int) {
            binding.viewModel!!.showBirthDatePicker()
            val picker = shownDialog(activity, "dialog") as DatePickerDialog
            // The month is zero-based, so 2 is March, as checked against Calendar.MARCH below.
            picker.updateDate(year, 2, 14)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { activity.supportFragmentManager.findFragmentByTag("dialog") == null }
        }
        // Ten years back is under the minimum age: validation_error shows and the server keeps the
        // year 1990 the profile already had.
        pick(thisYear - 10)
        assertTrue(shownDialog(activity, "validation_error") != null)
        assertEquals(1990, onServer().birthDate!!.get(Calendar.YEAR))

        pick(1985)
        assertTrue(waitFor { onServer().birthDate!!.get(Calendar.YEAR) == 1985 })
        assertEquals(Calendar.MARCH, onServer().birthDate!!.get(Calendar.MONTH))
    }

    @Test
    fun aWeightChosenInPoundsIsSavedInKilograms() {
        // commit writes synchronously, so the Imperial setting is stored before openScreen builds
        // the screen that reads it.
        app.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE).edit().putString("measurement_units", "Imperial").commit()
        openScreen()
        binding.weightLayout.performClick()
        val list = (shownDialog(activity, "dialog") as AlertDialog).listView
        // Finds "154 lbs" by its label rather than its position in the list.
        val index = (0 until list.adapter.count).first { list.adapter.getItem(it) == "154 lbs" }
        list.performItemClick(null, index, 0)
        // 154 lbs is about 69.9 kg, saved on the server as 70.
        assertTrue(waitFor { onServer().weight == 70 })
    }
}
