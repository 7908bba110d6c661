/*
 * Runs the certification flow for the logged-in profile, with each step shown as a fragment in
 * content_frame. onCreate asks the view model to create a certification request, and the view
 * model's LiveData decides the next step: a created request stores its id and shows the created
 * step, and a validation message can jump to the pending step, close the screen or open a dialog.
 * Taking a picture picks the front camera and starts a capture. The returned image is uploaded
 * under the stored id, and a finished upload shows the pending step. The id is kept in the saved
 * instance state because the upload can only run after the camera returns.
 */
package mobi.zalmerix.smax.ui.certification

import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import certification.CertificationCreatedFragment
import certification.CertificationPendingFragment
import certification.CertificationHandler
import certification.StartFragment
import certification.Step1Fragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.databinding.CertificationActivityBinding
import app.dialog.ConfirmDialog
import app.profile.CertificationViewModel
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.CertificationRequestResult
import mobi.zalmerix.smax.ui.BaseActivity2
import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class CertificationActivity : BaseActivity2(false, "", "", false), CertificationHandler {

    val viewModel: CertificationViewModel by viewModel()
    private lateinit var binding: CertificationActivityBinding
    /**
     * Id of the created request, set only by onCertificationCreated or restored from saved state;
     * onActivityResult uploads only while it is non-null.
     */
    private var certificationId: String? = null

    /**
     * Replaces whatever fills content_frame under the single tag "main", so only one step is shown
     * at a time; every caller in this class passes false, so steps never build up on the back
     * stack.
     */
    fun replaceFragment(fragment: Fragment, addToBackStack: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
        transaction.replace(R.id.content_frame, fragment, "main")
        if (addToBackStack) {
            transaction.addToBackStack(fragment.javaClass.canonicalName)
        }
        transaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // 106: request code of the certification picture capture
        if (resultCode == RESULT_OK && requestCode == 106 && intent?.data != null && certificationId != null) {
            viewModel.uploadCertificationPicture(App.profileSelf!!, api, certificationId!!, intent.data!!)
        } else if (resultCode != RESULT_CANCELED) {
            FirebaseCrashlytics.getInstance().log("Return from camera with result code $resultCode and mImageCaptureUri ${captureUri} and certificationId=${certificationId ?: ""}")
        }
    }

    override fun onClickChangeMainPicture(view: View) {
        startActivity(Intent(this, EditPortfolioActivity::class.java))
    }

    override fun onClickGoToStep1(view: View) {
        replaceFragment(Step1Fragment(), false)
    }

    override fun onClickStart(view: View) {
        replaceFragment(StartFragment(), false)
    }

    override fun onClickTakePicture(view: View) {
        val info = Camera.CameraInfo()
        // Picks the first front-facing camera; if none faces front, the loop ends with cameraId
        // equal to the camera count (two rear cameras give 2), and that value is stored anyway.
        var cameraId = 0
        while (cameraId < Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(cameraId, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                break
            }
            cameraId++
        }
        // The camera choice is written to prefs before startCapture is called.
        prefs.edit().putInt("current_camera_id", cameraId).apply()
        startCapture(false, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CertificationActivityBinding.inflate(layoutInflater)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        setContentView(binding.root)

        //Observe ViewModel.
        viewModel.validationError.observe(this) { onValidationError(it) }
        viewModel.requestError.observe(this) { this.onRequestFailed(it) }
        viewModel.certificationRequest.observe(this) { this.onCertificationCreated(it) }
        viewModel.uploadResult.observe(this) { this.onUploadComplete(it) }

        // Throws if App.profileSelf is null; the same holds for the upload in onActivityResult.
        viewModel.requestCertification(App.profileSelf!!, api)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The key is only present when an id existed at save time, so a missing key leaves
        // certificationId as it is.
        if (savedInstanceState.containsKey("certificationId")) {
            certificationId = savedInstanceState.getString("certificationId")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        certificationId?.let { outState.putString("certificationId", it) }
    }

    override fun onMessageReceived(from: String, messagId: String) {
    }

    override fun refresh() {
    }

    /**
     * Shows the pending step, closes the screen, or displays a dialog with the validation error message.
     */
    private fun onValidationError(message: String) {
        // The outcome is chosen by substring matching on the server message text, checked in this
        // order; any other text falls through to a dialog.
        if (message.contains("An existing certification request is in moderation pending")) {
            replaceFragment(CertificationPendingFragment(), false)
        } else if (message.contains("An existing certification request is already accepted")) {
            finish()
        } else {
            showFragment(
                ConfirmDialog.newInstance(
                    message,
                    getString(R.string.ok),
                    "",
                    null, null, "", null,
                    true
                ), "validation_error"
            )
        }
    }

    private fun onRequestFailed(exception: Exception) {
        handleError(exception)
    }

    private fun onCertificationCreated(result: CertificationRequestResult?) {
        // A null result is ignored, which leaves the current step and any stored id unchanged.
        if (result != null) {
            certificationId = result.id
            replaceFragment(CertificationCreatedFragment(), false)
        }
    }

    private fun onUploadComplete(result: String?) {
        // The upload result text is not inspected; any non-null value moves on to the pending
        // step.
        if (result != null) {
            replaceFragment(CertificationPendingFragment(), false)
        }
    }
}
