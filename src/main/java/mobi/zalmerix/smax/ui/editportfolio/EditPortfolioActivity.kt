/*
 * Lets the user manage public and private portfolio media. The view model publishes lists, prompts
 * and one-shot events as LiveData, and onCreate connects each one to a dialog, a grid adapter or a
 * navigation step. Adding media starts in the picture source dialog and goes out to the camera,
 * gallery, crop or video preview screen. Results come back through onActivityResult, which keeps
 * the working file in captureUri and ends in uploadPicture or uploadVideo. Gallery videos are
 * transcoded through VideoTranscodeCallback before the upload, and resume and pause keep the view
 * model's isPaused flag current.
 */
package mobi.zalmerix.smax.ui.editportfolio

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.ViewModelLazy
import androidx.recyclerview.widget.GridLayoutManager
import app.databinding.EditPortfolioBinding
import app.dialog.ConfirmDialog
import app.dialog.ListDialog
import app.dialog.ProgressDialog
import video.VideoTranscodingEvent
import app.portfolio.list.PortfolioItemAdapter
import app.safety.SpacingItemDecoration
import app.safety.copyStream
import com.canhub.cropper.CropImage
import java.io.File
import java.util.UUID
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.PortfolioItem
import mobi.zalmerix.smax.ui.BaseActivity2
import mobi.zalmerix.smax.ui.VideoCaptureActivity
import mobi.zalmerix.smax.ui.certification.CertificationActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

class EditPortfolioActivity : BaseActivity2(true, "mon_profil", "mes_photos", false) {
    @OptIn(KoinInternalApi::class)
    private val viewModel: EditPortfolioViewModel by ViewModelLazy(EditPortfolioViewModel::class, ViewModelStoreProvider(this), ViewModelFactoryProvider(this, null, null, getKoinScope()))
    private lateinit var binding: EditPortfolioBinding
    private var progressDialog: ProgressDialog? = null
    private var selectedIndex = 0

    // Lets VideoTranscodeCallback post back to this activity's handler
    internal val mainHandler: Handler
        get() = handler

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Giving the binding the view model and this activity as lifecycle owner lets layout
        // expressions read the view model's LiveData and update with it.
        binding = EditPortfolioBinding.inflate(layoutInflater).apply {
            viewModel = this@EditPortfolioActivity.viewModel
            lifecycleOwner = this@EditPortfolioActivity
        }
        setContentView(binding.root)
        viewModel.toastMessage.observe(this) { message ->
            message?.let { this.showValidationError(it) }
        }
        viewModel.errorEvent.observe(this) { e -> this.showError(e) }
        viewModel.localItemEvent.observe(this) { value -> onPictureRequested(value) }
        viewModel.navigationEvent.observe(this) { intent -> startIntentActivity(intent) }
        viewModel.modeChangeEvent.observe(this) { index -> onPictureIndexChanged(index) }
        viewModel.progressMessage.observe(this) { message -> showProgress(message) }
        viewModel.deleteItemEvent.observe(this) { item -> showDeleteDialog(item) }
        // Public and private media each get their own adapter and grid. The span counts, 3 and 4,
        // are passed again to SpacingItemDecoration so the spacing matches the columns.
        val publicMediasAdapter = PortfolioItemAdapter(
            this,
            true, 8,
            viewModel, true
        )
        binding.publicPicturesRecyclerView.adapter = publicMediasAdapter
        binding.publicPicturesRecyclerView.layoutManager = GridLayoutManager(this, 3)
        binding.publicPicturesRecyclerView.addItemDecoration(
            SpacingItemDecoration(
                3,
                resources.getDimensionPixelSize(R.dimen.edit_portfolio_public_picture_spacing), false
            )
        )
        val privateMediasAdapter = PortfolioItemAdapter(
            this,
            false, 8,
            viewModel, false
        )
        binding.privatePicturesRecyclerView.adapter = privateMediasAdapter
        binding.privatePicturesRecyclerView.layoutManager = GridLayoutManager(this, 4)
        binding.privatePicturesRecyclerView.addItemDecoration(
            SpacingItemDecoration(
                4,
                resources.getDimensionPixelSize(R.dimen.edit_portfolio_private_picture_spacing), false
            )
        )
        // Each emitted list replaces the whole adapter list and redraws every cell. Null lists are
        // ignored.
        viewModel.publicMedias.observe(this) { list -> updatePublicMedias(publicMediasAdapter, list) }
        viewModel.privateMedias.observe(this) { list -> updatePrivateMedias(privateMediasAdapter, list) }
        viewModel.itemUpdated.observe(this) { value -> notifyMediaAdapters(publicMediasAdapter, privateMediasAdapter, value) }
        viewModel.certificationRequired.observe(this) { value -> onCertificationRequired(value) }
        // This polls while isVideoUnavailable is true. Every 4000 ms it reloads and sets
        // notificationPrompt to true again, which calls this same observer, so the cycle repeats
        // until the flag turns false.
        viewModel.notificationPrompt.observe(this, ObserverWrapper { v ->
            if (viewModel.isVideoUnavailable) {
                handler.postDelayed({
                    viewModel.retryLoad()
                    viewModel.notificationPrompt.setValue(true)
                }, 4000)
            }
        })
    }

    /**
     * EventBus delivers this on the main thread. Any VideoTranscodingEvent triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: VideoTranscodingEvent) {
        viewModel.retryLoad()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                // 106 and 108 are the camera and gallery codes offered by showPictureSourceDialog.
                106, 108 -> {
                    // A gallery item is copied into the file at captureUri's path. If that fails,
                    // captureUri is cleared, so the upload steps below are skipped.
                    if (data.getBooleanExtra("from_gallery", false)) {
                        createUriFromSource(data.data!!)
                        try {
                            val inputStream = contentResolver.openInputStream(data.data!!)
                            copyStream(inputStream, captureUri!!.path)
                        } catch (e: Exception) {
                            App.logException(e)
                            captureUri = null
                        }
                    } else {
                        captureUri = data.data
                    }
                    if (captureUri != null) {
                        val contentResolver = contentResolver
                        val type = contentResolver.getType(data.data!!)
                        // A type such as "video/mp4" contains "video". The is_video extra also
                        // counts as video when no type is reported.
                        val isVideo = type?.contains("video") == true || data.getBooleanExtra("is_video", false)
                        if (isVideo) {
                            // Only gallery videos (108) go through transcoding and preview. Camera
                            // videos are uploaded as they are.
                            if (requestCode == 108) {
                                processVideo(captureUri!!)
                            } else {
                                viewModel.uploadVideo(captureUri!!)
                            }
                        } else {
                            startImageCrop(captureUri)
                        }
                    }
                }

                // The preview screen opened by VideoTranscodeCallback returns here. captureUri
                // still holds the gallery copy made in the 108 branch.
                107 -> {
                    viewModel.uploadVideo(captureUri!!)
                }

                203 -> {
                    // The crop result replaces captureUri with the cropped image before it is
                    // uploaded.
                    val result = data.getParcelableExtra<CropImage.ActivityResult>(CropImage.CROP_IMAGE_EXTRA_RESULT)
                    if (result != null) {
                        captureUri = result.uriContent
                        viewModel.uploadPicture(captureUri!!)
                    }
                }
            }
        } else {
            // On cancel or a missing result, the pending capture file is deleted and captureUri is
            // cleared. Any exception is swallowed, and captureUri then stays set.
            if (captureUri != null) {
                try {
                    File(captureUri!!.path).delete()
                    captureUri = null
                } catch (ignore: Exception) {
                    // Ignore silencieux
                }
            }
        }
    }

    private fun processVideo(uri: Uri) {
        val dialog = ProgressDialog.newInstance(getString(R.string.video_processing), false)
        showFragment(dialog, "video_processing_progress")

        // A random UUID gives each transcode its own output file, for example "<uuid>.mp4" in the
        // temporary_capture folder. The same UUID is passed on so the thumbnail can be matched to
        // the video.
        val fileUUID = UUID.randomUUID().toString()
        val localFile = File(app.getExternalFilesDir("temporary_capture"), "$fileUUID.mp4")

        val effectiveMax = 10000

        // The same effectiveMax limit goes to both isTooLong and transcodeAsync, so the check and
        // the transcode agree.
        val isTooLong = VideoCaptureActivity.isTooLong(this, uri, effectiveMax)

        VideoCaptureActivity.transcodeAsync(
            this,
            uri,
            effectiveMax,
            isTooLong,
            localFile,
            VideoTranscodeCallback(dialog, this, localFile, fileUUID, uri, isTooLong)
        )
    }

    private fun updatePrivateMedias(privateMediasAdapter: PortfolioItemAdapter, list: List<PortfolioItem>?) {
        list?.let {
            privateMediasAdapter.items = it
            privateMediasAdapter.notifyDataSetChanged()
        }
    }

    private fun updatePublicMedias(publicMediasAdapter: PortfolioItemAdapter, list: List<PortfolioItem>?) {
        list?.let {
            publicMediasAdapter.items = it
            publicMediasAdapter.notifyDataSetChanged()
        }
    }

    private fun showDeleteDialog(portfolioItem: PortfolioItem) {
        showDeleteConfirmation(portfolioItem)
    }

    /**
     * A null message dismisses the current dialog. Any other message creates a new dialog and
     * replaces the stored reference.
     */
    private fun showProgress(message: String?) {
        if (message == null) {
            progressDialog?.dismiss()
        } else {
            progressDialog = ProgressDialog.newInstance(message, false)
            showFragment(progressDialog!!, "progress")
        }
    }

    private fun onPictureIndexChanged(index: Int) {
        selectedIndex = index
        startCapture(true, false)
    }

    private fun startIntentActivity(intent: Intent) {
        startActivity(intent)
    }

    private fun onPictureRequested(value: Boolean) {
        if (value) showPictureSourceDialog()
    }

    private fun showPictureSourceDialog() {
        // The two lists stay the same length, so the index the dialog returns picks the matching
        // action code. Action 0 opens the large picture, and action 1 deletes.
        val options = ArrayList<String>()
        val actions = ArrayList<Int>()

        val s = App.profileSelf!!
        if (s.hasAvatar()) {
            options.add(getString(R.string.display_large_picture))
            actions.add(0)
        }

        options.add(getString(R.string.from_phone_gallery))
        actions.add(108)

        options.add(getString(R.string.from_phone_camera))
        actions.add(106)

        if (viewModel.hasNonVideoItems()) {
            options.add(app.getString(R.string.delete))
            actions.add(1)
        }

        val actionsArray = actions.toTypedArray()
        showFragment(ListDialog.newInstance("", options.toTypedArray()) { di, which ->
            onPictureSourceChosen(
                actionsArray,
                di,
                which
            )
        }, "picture_source")
    }

    private fun onPictureSourceChosen(actions: Array<Int>, di: DialogInterface, which: Int) {
        // Example: with no avatar and no non-video items, actions is [108, 106], so which = 1
        // starts the camera.
        when (actions[which]) {
            106 -> {
                viewModel.pickMode = 1
                startCapture(false, false)
            }

            108 -> {
                viewModel.pickMode = 1
                openImagePicker()
            }

            1 -> {
                // Throws if getAvatarItem returns null.
                showDeleteConfirmation(viewModel.getAvatarItem()!!)
            }

            else -> {
                // Action 0 is the only remaining code, and it opens the fullscreen view.
                startActivity(EditPortfolioFullscreenActivity.createIntent(this, null))
            }
        }
        // The dialog is dismissed after every choice, including the delete prompt.
        di.dismiss()
    }

    private fun showDeleteConfirmation(item: PortfolioItem) {
        val title = if (item.isVideo()) getString(R.string.confirm_delete_video) else getString(R.string.confirm_delete_picture)
        // The title depends on whether the item is a video. OK passes the item to the view model
        // for deletion.
        showFragment(ConfirmDialog.newInstance(title, getString(R.string.ok), getString(R.string.cancel), { d, i -> deleteItem(item, d, i) }, null, "", null, true), "confirm_delete")
    }

    private fun deleteItem(item: PortfolioItem, d: DialogInterface, which: Int) {
        viewModel.deleteItem(item)
    }

    override fun onMessageReceived(from: String, messagId: String) {

    }

    override fun onChatOpened() {

    }

    override fun checkProfileAndConnect() {
        super.checkProfileAndConnect()
        // Runs after the base class's own check, so the media lists are synced once that check has
        // finished.
        viewModel.syncMediaLists()
    }

    private fun onCertificationRequired(value: Boolean?) {
        showCertificationDialog()
    }

    /** Adding media needs a certified profile while the server asks for it (AppConfig.needCertification). */
    private fun showCertificationDialog() {
        // OK opens CertificationActivity. The "later" button gets no listener.
        showFragment(ConfirmDialog.newInstance(getString(R.string.certificate_your_profile), getString(R.string.ok), getString(R.string.later),
            { _, _ -> startActivity(Intent(this, CertificationActivity::class.java)) }, null, true), "certification")
    }

    private fun notifyMediaAdapters(publicMediasAdapter: PortfolioItemAdapter, privateMediasAdapter: PortfolioItemAdapter, b1: Boolean?) {
        publicMediasAdapter.notifyDataSetChanged()
        privateMediasAdapter.notifyDataSetChanged()
    }

    private fun showError(e: Exception) {
        handleError(e)
    }

    private fun showValidationError(message: String?) {
        message?.let { showFragment(ConfirmDialog.newInstance(message, getString(R.string.ok), "", null, null, "", null, true), "validation_error") }
    }

    /**
     * isPaused is false while this screen is in the foreground and goes back to true when it
     * pauses.
     */
    override fun onResume() {
        super.onResume()
        viewModel.isPaused = false
    }

    override fun onPause() {
        super.onPause()
        viewModel.isPaused = true
    }

    companion object
}
