/*
 * Checks choosing the local code from Settings and entering it at the lock prompt, reading results
 * from the app's shared preferences. The code lives under local_pwd_value and is switched on by
 * local_pwd_active; the settings screen writes both and the prompt compares typed input with them.
 * Forms are reached through each activity's private binding field via member, and the next screen
 * is read from what the activity started.
 */
package mobi.zalmerix.smax.ui.localpwd

import android.content.Context
import android.widget.EditText
import app.databinding.LocalPwdPromptBinding
import app.databinding.LocalPwdSettingsBinding
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.member
import mobi.zalmerix.smax.openSession
import mobi.zalmerix.smax.openSettings
import mobi.zalmerix.smax.ui.premium.PremiumActivity
import mobi.zalmerix.smax.ui.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The local code is set from Settings (premium or women only) and the prompt asks for it. */
class LocalPwdTest : HostTest() {

    /**
     * A getter, so each use fetches the preferences again rather than holding one instance.
     */
    private val prefs get() = app.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE)

    @Test
    fun aCodeSetFromSettingsLocksTheApp() {
        giveAvatar(signIn("Lea", "f"))
        val (settings, binding) = openSettings()
        // The toggle does not turn the lock on itself; it starts the screen where the code is
        // chosen.
        binding.localPwdToggle.performClick()
        val next = nextScreen(settings)!!
        assertEquals(LocalPwdSettingsActivity::class.java.name, next.component!!.className)

        val screen = Robolectric.buildActivity(LocalPwdSettingsActivity::class.java, next).setup().get()
        val form = screen.member<LocalPwdSettingsBinding>("binding")
        form.pwdEditText.setText("4321")
        form.codeConfirmEditText.setText("4321")
        form.setPwdButton.performClick()

        // A matching four-digit code closes the screen, stores the code and turns the lock on.
        assertTrue(screen.isFinishing)
        assertEquals("4321", prefs.getString("local_pwd_value", null))
        assertTrue(prefs.getBoolean("local_pwd_active", false))
    }

    @Test
    fun anUnpaidManIsSentToPremium() {
        giveAvatar(signIn("Max"))
        val (settings, binding) = openSettings()
        binding.localPwdToggle.performClick()

        val next = nextScreen(settings)!!
        assertEquals(PremiumActivity::class.java.name, next.component!!.className)
        // The page is passed as a layout id; with the default 0, a missing extra fails the check.
        assertEquals(R.layout.premium_diapo_code, next.getIntExtra("selected-viewpager-page", 0))
        assertFalse(prefs.getBoolean("local_pwd_active", false))
    }

    @Test
    fun aCodeMustHaveFourDigitsAndBeConfirmed() {
        giveAvatar(signIn("Ines", "f"))
        openSession()
        // Started without an intent right after the session opens, skipping Settings.
        val screen = Robolectric.buildActivity(LocalPwdSettingsActivity::class.java).setup().get()
        val form = screen.member<LocalPwdSettingsBinding>("binding")

        // Two attempts fail in turn: three digits is too short, then 1234 and 1235 do not match.
        form.pwdEditText.setText("123")
        form.codeConfirmEditText.setText("123")
        form.setPwdButton.performClick()
        form.pwdEditText.setText("1234")
        form.codeConfirmEditText.setText("1235")
        form.setPwdButton.performClick()

        assertFalse(screen.isFinishing)
        assertFalse(prefs.contains("local_pwd_value"))
        // the code typed in the first field (edtLocalPwd) stays, the confirmation is cleared
        assertEquals("1234", screen.findViewById<EditText>(R.id.edtLocalPwd)!!.text.toString())
        assertEquals("", form.codeConfirmEditText.text.toString())
    }

    @Test
    fun theLockedAppAsksTheCodeAndOpensOnlyForTheRightOne() {
        giveAvatar(signIn("Paul"))
        // The lock is turned on by writing the preferences directly; commit makes them readable
        // before Settings starts.
        prefs.edit().putString("local_pwd_value", "2468").putBoolean("local_pwd_active", true).commit()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Opening Settings while locked starts the prompt first.
        val next = shadowOf(settings).nextStartedActivity
        assertEquals(LocalPwdPromptActivity::class.java.name, next.component!!.className)

        val prompt = Robolectric.buildActivity(LocalPwdPromptActivity::class.java, next).setup().get()
        val form = prompt.member<LocalPwdPromptBinding>("binding")
        form.editText.setText("1357")
        form.button.performClick()
        // A wrong code shows the error_pwd dialog and keeps the app locked.
        assertTrue(waitFor { prompt.supportFragmentManager.findFragmentByTag("error_pwd") != null })
        assertFalse(prompt.isFinishing || App.isUnlocked)

        // The trailing space is kept on purpose; the code is still accepted.
        form.editText.setText("2468 ")
        form.button.performClick()
        assertTrue(prompt.isFinishing && App.isUnlocked)
    }
}
