/*
 * Lets the user replace a moderated avatar by taking or picking a photo, cropping it and uploading
 * the cropped image through EditPortfolioViewModel. Clicks start capture or picking, and
 * onActivityResult chains the picked or captured image into a crop, then sends the crop result to
 * uploadAvatar. The shared captureUri carries the image between these steps and is saved across
 * recreation. LiveData from the view model drives the error dialog, the progress dialog and
 * finishing the activity.
 */
package mobi.zalmerix.smax.ui.editportfolio

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.canhub.cropper.CropImage
import app.databinding.AvatarModeratedActivityBinding
import app.dialog.ConfirmDialog
import app.dialog.ProgressDialog
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.BaseActivity2
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.safety.DimensionUtils

class AvatarModeratedActivity :
    BaseActivity2(true, "mon_profil", "photo_modere", false) {

    companion object {

    }

    /**
     * Koin supplies the view model, which is also set as the binding's presenter.
     */
    private val viewModel by viewModel<EditPortfolioViewModel>()
    private lateinit var binding: AvatarModeratedActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AvatarModeratedActivityBinding.inflate(layoutInflater).apply {
            setPresenter(viewModel)
        }
        binding.lifecycleOwner = this
        setContentView(binding.root)

        // Each observer maps one view model stream to a dialog, error handling or finishing.
        viewModel.toastMessage.observe(this) { showValidationError(it) }
        viewModel.errorEvent.observe(this) { handleError(it) }
        viewModel.progressMessage.observe(this) { updateProgress(it) }
        viewModel.avatarUpdated.observe(this) { finishIfDone(it) }


        binding.btnAddFromCamera.setOnClickListener { onCancelClicked(it) }
        binding.btnAddFromGallery.setOnClickListener { onPickImageClicked(it) }

        // if pick was called but activity was killed, restore picked image
        if (savedInstanceState != null && savedInstanceState.containsKey("image_capture_uri")) {
            // The restored string is the value written by onSaveInstanceState under the same key.
            captureUri = Uri.parse(savedInstanceState.getString("image_capture_uri"))
        }
    }

    override fun onChatOpened() {}

    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing is written when no image is pending, so the restore check in onCreate finds no
        // key.
        captureUri?.let { outState.putString("image_capture_uri", it.path) }

        super.onSaveInstanceState(outState)
    }

    override fun onMessageReceived(from: String, messagId: String) {

    }

    private var progressDialog: ProgressDialog? = null

    private fun showValidationError(it: String?) {
        // Null messages are ignored. Otherwise a ConfirmDialog with only an OK button is shown
        // under the tag "validation_error".
        if (it != null) showFragment(
            ConfirmDialog.newInstance(
                it,
                getString(R.string.ok),
                "",
                null,
                null,
                "",
                null,
                true
            ), "validation_error"
        )
    }

    private fun showError(it: Exception) {
        handleError(it)
    }

    private fun updateProgress(it: String?) {

        // A null message dismisses the dialog last created here. Any other message creates and
        // shows a new dialog and replaces the stored reference.
        if (it == null) progressDialog?.dismiss()
        else {
            progressDialog = ProgressDialog.newInstance(it, false)
            progressDialog?.let { d ->
                showFragment(d, "progress")
            }
        }
    }

    private fun finishIfDone(it: Boolean) {
        // The activity finishes only when the upload reports true.
        if (it) {
            finish()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Cancelled or failed results return early, so captureUri keeps its previous value.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            // Codes 106 and 108 are handled the same way. The "from_gallery" extra tells a gallery
            // pick from a camera capture.
            106, 108 -> {
                // we have to check if it's from the gallery or not
                if (intent!!.getBooleanExtra("from_gallery", false)) {
                    val selectedImageUri = intent.data!!
                    createUriFromSource(selectedImageUri)
                    // Save the picture to a URI so we can crop it
                    try {
                        val stream = contentResolver.openInputStream(intent.data!!)
                        // The gallery image is copied into the capture URI's file so that the crop
                        // step reads a local file in both branches; createUriFromSource above made
                        // that file.
                        DimensionUtils.copyToFile(stream, captureUri!!.path)
                    } catch (e: Exception) {
                        App.logException(e)
                        // Clearing the URI after a failed copy makes the null check below skip the
                        // crop.
                        captureUri = null
                    }

                } else {
                    // For a camera capture, the result's data URI is cropped directly.
                    captureUri = intent.data
                }

                if (null != captureUri) {
                    startImageCrop(captureUri)
                }
            }

            203 -> {
                // Code 203 carries the crop result. Its content URI becomes captureUri and is
                // uploaded, and a missing result does nothing.
                val result = intent?.getParcelableExtra<CropImage.ActivityResult>(CropImage.CROP_IMAGE_EXTRA_RESULT)
                if (null != result) {
                    captureUri = result.uriContent
                    viewModel.uploadAvatar(captureUri!!)
                }
            }
            else -> {
            }
        }
    }

    private fun onCancelClicked(view: View) = startCapture(false, false)

    private fun onPickImageClicked(view: View) = openImagePicker()
}
