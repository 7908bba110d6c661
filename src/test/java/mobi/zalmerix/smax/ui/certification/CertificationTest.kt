/*
 * Steps through certification screen by screen. Each step is the fragment tagged main inside
 * CertificationActivity, driven through its data binding. The first test moves from the created
 * step to the start step to the code step, then waits for a four-digit code. It answers the
 * capture request with a picture file and expects the pending step; a second activity then shows
 * that the server kept the request. The second test certifies the profile on the server first and
 * expects the screen to close.
 */
package mobi.zalmerix.smax.ui.certification

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import app.databinding.CertificationStep0FragmentBinding
import app.databinding.CertificationStep1Binding
import app.databinding.CertificationStep2FragmentBinding
import certification.CertificationCreatedFragment
import certification.CertificationPendingFragment
import certification.StartFragment
import certification.Step1Fragment
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.ui.capture.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Certification: request, code, photo, then the request waits for moderation. */
class CertificationTest : HostTest() {

    private fun openScreen(): CertificationActivity =
        Robolectric.buildActivity(CertificationActivity::class.java, Intent(app, CertificationActivity::class.java)).setup().get()

    /**
     * Null until the activity has added its first step under the tag main.
     */
    private fun CertificationActivity.step(): Fragment? = supportFragmentManager.findFragmentByTag("main")

    /**
     * The caller picks the binding type. A binding of another type fails with a cast error where
     * it is used, and a view without a binding fails at the !!.
     */
    private fun <T : ViewDataBinding> CertificationActivity.stepBinding(): T = DataBindingUtil.getBinding(step()!!.requireView())!!

    /**
     * Returns the new profile's id once it has an avatar and its session is loaded, so every test
     * starts from the same signed-in state.
     */
    private fun signedIn(): String = signIn("Alice", "f").also {
        giveAvatar(it)
        loadSession()
    }

    @Test
    fun theCodeAndPhotoSentPutTheRequestInModeration() {
        signedIn()
        val activity = openScreen()
        assertTrue(waitFor { activity.step() is CertificationCreatedFragment })
        activity.stepBinding<CertificationStep1Binding>().button.performClick()
        assertTrue(waitFor { activity.step() is StartFragment })
        activity.stepBinding<CertificationStep0FragmentBinding>().nextButton.performClick()
        assertTrue(waitFor { activity.step() is Step1Fragment })
        val step = activity.stepBinding<CertificationStep2FragmentBinding>()
        // Only the code's format is checked: exactly four digits.
        assertTrue(step.titleText.text.toString(), waitFor { step.titleText.text.matches(Regex("\\d{4}")) })

        step.confirmButton.performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, capture.intent.component!!.className)
        // The picture arrives only as the capture screen's result; nothing else is pressed before
        // the pending step is expected.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pictureFile())))
        assertTrue(waitFor { activity.step() is CertificationPendingFragment })

        // The server keeps the request for its moderators: coming back shows it pending.
        val again = openScreen()
        assertTrue(waitFor { again.step() is CertificationPendingFragment })
    }

    @Test
    fun aCertifiedProfileLeavesTheScreen() {
        // The profile is certified on the server before the screen opens, so the screen closes on
        // its own without any step being shown.
        server.certifyProfile(signedIn())
        val activity = openScreen()
        assertTrue(waitFor { activity.isFinishing })
    }
}
