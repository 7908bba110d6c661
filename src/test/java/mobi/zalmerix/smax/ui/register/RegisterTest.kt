/*
 * Tests the two-step registration of a new device. Before each test the device is given a location
 * fix and camera permission, and after it the location is reset. The helpers reach each step's
 * binding through the fragment in content_frame and answer the dialogs it opens. pickPicture
 * stands in for the system picker and the cropper by handing their results to the activity
 * directly. The tests then check the session profile, the device stored on the server and which
 * screen follows.
 */
package mobi.zalmerix.smax.ui.register

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.location.Location
import android.net.Uri
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import app.databinding.RegisterStep1FragmentBinding
import app.databinding.RegisterStep2FragmentBinding
import com.canhub.cropper.CropImage
import java.io.File
import java.util.Calendar
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.HostTest
import mobi.zalmerix.smax.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import register.ProfileFragment

/** A new device fills in step 1 and step 2 and the server stores its profile. */
class RegisterTest : HostTest() {

    /**
     * The controller is kept, not just the activity, so a test can recreate the screen.
     */
    private lateinit var screen: ActivityController<RegisterActivity>
    private lateinit var activity: RegisterActivity

    @Before
    fun deviceFixAndCamera() {
        // The device's last fix and camera permission, as a device that has them gives.
        App.location = Location("fused").apply { latitude = 48.85; longitude = 2.35 }
        // Camera permission granted up front, so the picture flow goes straight to the source
        // choice.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    /** Registration as Launch opens it. */
    private fun open() {
        screen = Robolectric.buildActivity(RegisterActivity::class.java, Intent(app, RegisterActivity::class.java)).setup()
        activity = screen.get()
    }

    @After
    fun forgetLocation() {
        // A new empty Location replaces the fix, so the next test does not inherit the Paris
        // coordinates.
        App.location = Location("app")
    }

    /**
     * A wait whose condition is already true, used to let pending work on the main thread run
     * once.
     */
    private fun idle() = waitFor { true }

    /**
     * The cast fails if no fragment tagged "dialog" is showing, so calls must come after the click
     * that opens it.
     */
    private fun dialog(): DialogFragment = activity.supportFragmentManager.findFragmentByTag("dialog") as DialogFragment

    /**
     * Valid only while step 1's fragment fills content_frame; step2 below reads the same container
     * after the switch.
     */
    private fun step1(): RegisterStep1FragmentBinding =
        DataBindingUtil.getBinding(activity.supportFragmentManager.findFragmentById(R.id.content_frame)!!.requireView())!!

    private fun step2(): RegisterStep2FragmentBinding =
        DataBindingUtil.getBinding(activity.supportFragmentManager.findFragmentById(R.id.content_frame)!!.requireView())!!

    /**
     * The default month 4 is May, since the date picker counts months from zero.
     */
    private fun fillStep1(pseudo: String, year: Int, month: Int = 4, day: Int = 12) {
        step1().inputText.setText(pseudo)
        step1().stepLayout1.performClick()
        idle()
        (dialog().dialog as DatePickerDialog).apply {
            updateDate(year, month, day)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The test that registers Chloe later expects gender "f" from this choice.
        step1().stepLayout3.performClick()
        idle()
        step1().submitButton.performClick()
        idle()
    }

    /** The picture: rules accepted, gallery chosen, the system picker and the cropper answer. */
    private fun pickPicture() {
        step2().frameContainer.performClick()
        idle()
        (dialog().dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val list: ListView = (dialog().dialog as AlertDialog).listView
        // Item 0 chooses the gallery, which starts an ACTION_GET_CONTENT picker.
        list.performItemClick(list, 0, 0)
        idle()
        val photo = File(app.cacheDir, "portrait.jpg")
        // A real 600×800 JPEG is written, so the file the picker returns can be read and uploaded.
        photo.outputStream().use { Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = shadowOf(activity).nextStartedActivityForResult
        // The cropper's result is built by hand, with the activity's captureUri as the cropped
        // output.
        val cropped = CropImage.ActivityResult(Uri.fromFile(photo), activity.captureUri, null, floatArrayOf(), Rect(), 0, Rect(), 1)
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, cropped))
        // Clears the picker and cropper intents, so nextScreen later sees only what the submit
        // starts.
        shadowOf(activity).clearNextStartedActivities()
        idle()
    }

    /** Step 2's two boxes ticked, then sent. */
    private fun acceptTerms() {
        step2().firstCheckBox.performClick()
        step2().secondCheckBox.performClick()
        step2().submitButton.performClick()
    }

    @Test
    fun aNewDeviceRegistersItsProfileAndGoesToTheMainScreen() {
        open()
        // The youngest the app takes (R.integer.min_age), a month past the birthday.
        val minAge = app.resources.getInteger(R.integer.min_age)
        // If min_age were 18, the birth date would be 18 years and one month ago, giving an age of
        // exactly 18.
        val birth = Calendar.getInstance().apply { add(Calendar.YEAR, -minAge); add(Calendar.MONTH, -1) }
        fillStep1("Chloe", birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH))
        pickPicture()
        acceptTerms()

        assertEquals(MainActivity::class.java.name, nextScreen(activity)?.component?.className)
        val self = App.profileSelf!!
        assertEquals("Chloe", self.username)
        assertEquals(minAge, self.age)
        assertEquals("f", self.gender)
        assertTrue(self.hasAvatar())
        // The server stores the device as the app's device uid followed by "/android".
        assertEquals(App.getDeviceUid(app) + "/android", server.deviceOf(self.id))
        // No attestation service here: the device is told it is not validated.
        val prefs = app.getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE)
        // The flag is written once the attestation attempt ends, so the test waits for the key to
        // appear first.
        assertTrue(waitFor { prefs.contains("safety_validated") })
        assertFalse(prefs.getBoolean("safety_validated", true))
    }

    @Test
    fun aDeviceThatAlreadyHoldsAProfileGoesOnWithIt() {
        // This device already holds a profile, so registering must keep that profile's id instead
        // of creating a new one.
        val id = signIn("Chloe", "f")
        open()
        fillStep1("Chloe", 1995)
        pickPicture()
        acceptTerms()

        assertEquals(MainActivity::class.java.name, nextScreen(activity)?.component?.className)
        assertEquals(id, App.profileSelf!!.id)
    }

    @Test
    fun thePictureIsKeptWhenTheScreenIsRecreated() {
        open()
        fillStep1("Chloe", 1995)
        pickPicture()
        // Recreating after the picture is picked checks that the chosen picture survives, since
        // submitting afterwards must still upload an avatar.
        activity = screen.recreate().get()
        idle()
        acceptTerms()

        assertEquals(MainActivity::class.java.name, nextScreen(activity)?.component?.className)
        assertTrue(App.profileSelf!!.hasAvatar())
    }

    @Test
    fun aBirthDateUnderTheMinimumAgeIsRefused() {
        open()
        // Ten years old is under the minimum, so step 1 must refuse to advance.
        fillStep1("Kid", Calendar.getInstance().get(Calendar.YEAR) - 10)

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.content_frame) is ProfileFragment)
        val error = activity.supportFragmentManager.findFragmentByTag("error")!!
        // The error dialog's message is passed in its arguments under "message".
        assertEquals(app.getString(R.string.birth_date_mandatory), error.requireArguments().getString("message"))
    }

    @Test
    fun noProfileIsSentWithoutAPicture() {
        open()
        fillStep1("Chloe", 1995)
        acceptTerms()
        idle()

        assertEquals(View.VISIBLE, step2().thirdLabel.visibility) // "a picture is required"
        // Nothing is started, so the main screen never opened.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("", App.profileSelf!!.id)
    }
}
