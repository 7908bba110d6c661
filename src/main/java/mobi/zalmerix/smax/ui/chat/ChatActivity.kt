/*
 * Shows a one-to-one conversation with a single peer and routes everything the user does there to
 * ChatViewModel. onCreate works out the peer profile from the intent extras, initializes the view
 * model, attaches LiveData observers and sets up the input widgets. Stored messages reach the list
 * through loader 0, a CursorLoader whose cursor is swapped into ChatAdapter and re-queried
 * whenever this peer's messages change. onResume creates a refresh task that the first
 * onLoadFinished afterwards schedules, and onPause cancels it. Chat callbacks, EventBus events and
 * video-call signaling are filtered by the peer's id, then handled here or passed to the base
 * class. Results from the capture, gallery, location and call screens return through
 * onActivityResult, keyed by request code.
 */
package mobi.zalmerix.smax.ui.chat

import com.google.android.material.snackbar.Snackbar
import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import app.videocall.IncomingCallDialog
import app.videocall.NewFeatureDialog
import app.videocall.VideoCallReviewDialog
import app.databinding.ChatActivityBinding
import app.dialog.ConfirmDialog
import app.dialog.ListDialog
import app.dialog.ProgressDialog
import com.otaliastudios.transcoder.TranscoderListener
import message.CallSignaling
import message.ChatMessage
import message.ChatMessageSticker
import message.ChatMessageVideo
import message.PrivateAccessMessage
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.entity.ProfileBase
import mobi.zalmerix.smax.notification.SmaxFirebaseMessagingService
import mobi.zalmerix.smax.ui.BaseActivity
import mobi.zalmerix.smax.ui.BaseActivity2
import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.VideoCaptureActivity
import mobi.zalmerix.smax.ui.certification.CertificationActivity
import mobi.zalmerix.smax.ui.premium.PremiumActivity
import mobi.zalmerix.smax.ui.capture.VideoPreviewActivity
import mobi.zalmerix.smax.ui.home.ExploreActivity
import mobi.zalmerix.smax.ui.privategallery.PrivateGalleryActivity
import mobi.zalmerix.smax.ui.profile.ProfileActivity
import mobi.zalmerix.smax.ui.videocall.VideoCallActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jxmpp.jid.FullJid
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.safety.DimensionUtils
import java.io.File
import java.util.TimerTask
import java.util.UUID
import kotlin.math.abs

/**
 * The activity is its own editor-action listener for the input field, its own loader callbacks for
 * loader 0, and its own click and long-click listener for the message list. The superclass
 * receives fixed constructor arguments.
 */
class ChatActivity : BaseActivity2(true, "chat", "chat_1to1", false), TextView.OnEditorActionListener,
    LoaderManager.LoaderCallbacks<Cursor>,
    AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Resolved lazily through Koin. onCreate hands it to the binding, so the bound layout reads
     * its LiveData, such as recordVisible, sendVisible and hintVisible, directly.
     */
    val viewModel: ChatViewModel by viewModel<ChatViewModel>()

    /**
     * Assigned at the start of onCreate. The touch listener and hideHintRunnable read it, and they
     * can only run after the layout exists.
     */
    private lateinit var binding: ChatActivityBinding

    /**
     * Created in onCreate once viewModel.initChat has run. The loader's background query also sets
     * lastSentMessageId on it before returning the cursor.
     */
    private lateinit var adapter: ChatAdapter
    /**
     * Holds the progress dialog currently on screen. Every change of progressMessage dismisses it
     * before a new one is shown.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Set in onResume and cleared by the next onLoadFinished. This means refreshTask is scheduled
     * once per resume, not on every reload of the conversation.
     */
    private var pendingTimerStart = false
    /**
     * Recreated in every onResume and cancelled in onPause. A cancelled java.util.TimerTask cannot
     * be scheduled again, so it cannot be reused.
     */
    private var refreshTask: TimerTask? = null

    /**
     * -1 means there is no position to restore. onCreate applies any other value to the list and
     * then resets it to -1.
     */
    private var savedScrollPosition = -1
    /**
     * Non-null while an incoming-call dialog is on screen, which lets showVideoCallOffer refuse a
     * second one. It is cleared on decline, on a "cancel" command and in onStop.
     */
    private var videoCallOfferDialog: IncomingCallDialog? = null
    /**
     * FIFO queue of video messages waiting for their metadata to load. Each entry is consumed by a
     * delayed task posted in onMessageEvent(VideoMessageEvent), and onPause empties the queue.
     */
    private val pendingMessages = ArrayList<ChatMessageVideo>()
    /**
     * Posted 5 s after the video-call hint is first shown. onPause removes it.
     */
    private val hideHintRunnable = Runnable { binding.videoCallHint.visibility = View.GONE }

    // Press and hold records a voice message; sliding left cancels it, sliding up locks it.
    private val touchListener = object : View.OnTouchListener {
        // Time of ACTION_DOWN. On release it tells a short tap (under 1000 ms) from a
        // press-and-hold.
        private var downTime: Long = 0
        // Posted 200 ms after the press. A finger lifted sooner removes it, so recording never
        // starts.
        private val startRecordingRunnable = Runnable { viewModel.startRecording() }
        // Raw screen coordinates of the press. Every move is measured from them.
        private var startX: Float = 0f
        private var startY: Float = 0f
        // swipingLeft and swipingUp record which swipe is under way. Each one blocks the other
        // axis until the gesture leaves it.
        private var swipingLeft: Boolean = false
        private var swipingUp: Boolean = false

        // Moves the content layout, cancel label and hint icon back to their resting offset.
        // Called on release, on reaching the cancel threshold and on locking.
        private fun resetSwipeTranslations() {
            binding.contentLayout.translationX = 0f
            binding.contentLayout.translationY = 0f
            binding.cancelLabel.translationX = 0f
            binding.cancelLabel.translationY = 0f
            binding.hintIcon.translationX = 0f
            binding.hintIcon.translationY = 0f
        }

        // Returns true so the view keeps receiving the rest of the gesture. It returns false when
        // permission or send checks fail on press, or when a swipe reaches its threshold.
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                startX = event.rawX
                startY = event.rawY
                binding.hintView.visibility = View.GONE
                downTime = System.currentTimeMillis()

                // Without RECORD_AUDIO, permission is requested under code 7665 and the press is
                // rejected. A denial is reported in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(
                        this@ChatActivity,
                        Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this@ChatActivity,
                        arrayOf(Manifest.permission.RECORD_AUDIO),
                        7665
                    )
                    return false
                }

                // The view model decides from the current message count whether a voice message
                // may be sent. A refusal drops the gesture before any recording is scheduled.
                if (!viewModel.checkCanSend(
                        adapter.count,
                        false,
                        false,
                        false
                    )
                ) {
                    return false
                }

                view.postDelayed(startRecordingRunnable, 200)
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                // Removing the runnable cancels a recording that has not started yet, for a
                // release within 200 ms.
                view.removeCallbacks(startRecordingRunnable)
                // A release under 1000 ms counts as a tap and shows the hold-to-record hint for 2
                // s. For example, a release at 600 ms finds recording already started at 200 ms,
                // so stopRecording discards it.
                if (System.currentTimeMillis() - downTime < 1000) {
                    if (viewModel.recording.value!!) {
                        viewModel.stopRecording()
                    }
                    binding.recordLabelHidden.visibility = View.GONE
                    binding.hintView.visibility = View.VISIBLE
                    handler.postDelayed({
                        binding.hintView.visibility = View.GONE
                    }, 2000)
                } else {
                    // A hold of 1000 ms or more finishes the recording, unless inputMode is true,
                    // in which case the recording keeps running after the finger lifts.
                    if (viewModel.recording.value!!) {
                        if (!viewModel.inputMode
                                .value!!
                        ) viewModel.finishRecording()
                    }
                }
                resetSwipeTranslations()
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                // Both deltas are clamped to zero or below, so only leftward and upward movement
                // moves the views.
                var translateX = event.rawX - startX
                var translateY = event.rawY - startY
                App.log("ChatActivity", "translateX=$translateX, translateY=$translateY")
                if (translateX > 0) translateX = 0f
                if (translateY > 0) translateY = 0f
                // A leftward drag of more than 10 dp starts the cancel swipe, unless an upward
                // swipe is already under way.
                if (!swipingUp && translateX < -DimensionUtils.dpToPx(
                        baseContext,
                        10
                    )
                ) {
                    // The cancel threshold is 40% of the input field's width. With a 500 px field
                    // it is -200 px, so a 210 px drag stops the recording, resets the views and
                    // ends the gesture.
                    val minLeftTranslation = -binding.inputField.measuredWidth * 0.4f
                    if (translateX < minLeftTranslation) {
                        viewModel.stopRecording()
                        resetSwipeTranslations()
                        swipingLeft = false
                        return false
                    } else {
                        swipingLeft = true
                        binding.hintLabel.visibility = View.GONE
                        binding.contentLayout.translationX = translateX
                        binding.contentLayout.translationY = 0f
                        binding.cancelLabel.translationX = translateX
                        binding.hintIcon.translationX = translateX
                        // Evaluates as abs(((x - 1.1m) / m) * 1.1), where m is the threshold. With
                        // m = -200, a drag of -20 gives 1.1 and a drag of -200 gives 0.11, so the
                        // cancel and hint icons fade while the record label and icon take 1 minus
                        // that value.
                        val alpha = abs((translateX - minLeftTranslation * 1.1f) / minLeftTranslation * 1.1f)
                        binding.cancelIcon.alpha = alpha
                        binding.hintIcon.alpha = alpha
                        binding.recordLabel.alpha = 1.0f - alpha
                        binding.recordIcon.alpha = 1.0f - alpha
                    }
                } else if (!swipingUp) {
                    swipingLeft = false
                    if (viewModel.recording.value!!) {
                        binding.hintLabel.visibility = View.VISIBLE
                    }
                    binding.contentLayout.translationX = translateX
                }

                // An upward drag of more than 10 dp starts the lock swipe, unless a left swipe is
                // under way. Passing the hint label's measured height calls
                // showRecordingMode(true) and ends the gesture.
                if (!swipingLeft && translateY < -DimensionUtils.dpToPx(baseContext, 10)) {
                    if (translateY < -binding.hintLabel.measuredHeight) {
                        viewModel.showRecordingMode(true)
                        resetSwipeTranslations()
                        swipingUp = false
                        return false
                    } else {
                        swipingUp = true
                        binding.contentLayout.translationY = translateY
                        binding.contentLayout.translationX = 0f
                    }
                } else if (!swipingLeft) {
                    swipingUp = false
                    binding.contentLayout.translationY = translateY
                }
            }
            return true
        }
    }

    /**
     * onVideoCallOffer's caller passes the peer id, peer username and device resource id in that
     * order. So accept calls startCallActivity(peerId, resourceId, username), and decline calls
     * declineVideoCall(peerId, resourceId, false).
     */
    private fun showVideoCallOffer(
        responseType: String,
        localPseudo: String,
        remotePseudo: String,
        avatarUrl: String?
    ) {
        // Only one incoming-call dialog can exist at a time, so later offers are ignored while the
        // field is set.
        if (videoCallOfferDialog != null) return
        videoCallOfferDialog = IncomingCallDialog.newInstance(avatarUrl)
        videoCallOfferDialog!!.setListener(object : IncomingCallDialog.Listener {
            override fun onAccept() {
                startCallActivity(responseType, remotePseudo, localPseudo)
            }

            override fun onDecline() {
                declineVideoCall(responseType, remotePseudo, false)
                videoCallOfferDialog = null
            }
        })
        showFragment(videoCallOfferDialog, "video_call_offer")
    }

    /**
     * Shows the prompt fully opaque, holds it for 3 s and fades it out over 300 ms. It then
     * becomes GONE so it stops taking layout space. The alpha is reset to 1 each time, so a repeat
     * call does not start from a faded state.
     */
    private fun showPrivatePicturesPrompt() {
        binding.hintPrivatePictures.visibility = View.VISIBLE
        binding.hintPrivatePictures.alpha = 1.0f
        ObjectAnimator.ofFloat(binding.hintPrivatePictures, "alpha", 1.0f, 0f).apply {
            startDelay = 3000
            duration = 300
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    binding.hintPrivatePictures.visibility = View.GONE
                }
            })
        }.start()
    }

    /**
     * From Android 12 (API 31, S) BLUETOOTH_CONNECT is requested along with camera and microphone.
     * Once all are held, pendingIntent is launched for request 110, whose OK result opens the call
     * review dialog.
     */
    private fun requestCallPermissions() {
        if (!hasCallPermissions()) {
            ActivityCompat.requestPermissions(
                this,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) else arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO
                ),
                4354
            )
        } else {
            val intent = pendingIntent
            if (intent != null) startActivityForResult(intent, 110)
        }
    }

    /**
     * Transcodes the chosen video into a new UUID-named mp4 in the app's external
     * "temporary_capture" folder, showing a progress dialog meanwhile. The preview screen then
     * opens under request 107, and its OK result sends the video.
     */
    private fun transcodeAndPreviewVideo(videoUri: Uri) {
        val dialog = ProgressDialog.newInstance(getString(R.string.video_processing), false)
        showFragment(dialog, "video_processing_progress")
        val fileUUID = UUID.randomUUID().toString()
        val localFile = File(
            getExternalFilesDir("temporary_capture"),
            "$fileUUID.mp4"
        )
        // tooLong is computed once, before transcoding, and the same 10000 limit goes to both
        // calls. The flag is passed on to the transcoder and to the preview screen.
        val tooLong = VideoCaptureActivity.isTooLong(this, videoUri, 10000)
        VideoCaptureActivity.transcodeAsync(this, videoUri, 10000, tooLong, localFile, object : TranscoderListener {
            override fun onTranscodeCompleted(result: Int) {
                dialog.dismiss()

                // The thumbnail is written on a plain background thread. The handler then brings
                // control back to the main thread to start the preview activity.
                val thread = Thread {
                    VideoCaptureActivity.saveVideoThumbnail(applicationContext, localFile, fileUUID)
                    handler.post {
                        startActivityForResult(
                            VideoPreviewActivity.createIntent(applicationContext, Uri.fromFile(localFile), tooLong),
                            107
                        )
                    }
                }
                thread.start()
            }

            override fun onTranscodeCanceled() {
                dialog.dismiss()
            }

            override fun onTranscodeProgress(progress: Double) {}

            // On failure the dialog closes, a short snackbar is shown and the exception is logged.
            // No preview is opened.
            override fun onTranscodeFailed(exception: Throwable) {
                dialog.dismiss()
                BaseActivity.makeSnackbar(
                    this@ChatActivity,
                    R.string.video_transcoding_failed,
                    Snackbar.LENGTH_SHORT
                )
                    .show()
                App.logException(exception)
            }
        })
    }

    /**
     * Puts the sticker message's text on the clipboard as plain text, labelled with the app name,
     * and confirms with a snackbar.
     */
    private fun copyMessageText(message: ChatMessageSticker) {
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(getString(R.string.app_name), message.text)
        clipboardManager.setPrimaryClip(clip)
        BaseActivity.makeSnackbar(
            this,
            R.string.message_copied,
            Snackbar.LENGTH_SHORT
        )
            .show()
    }

    override fun onChatOpened() {
        viewModel.loadPortfolio()
        viewModel.loadChatState()
    }

    /**
     * Only messages whose peerId matches this chat's profile go to the view model. All others fall
     * back to the base class. profile must be set by initChat before any message arrives.
     */
    override fun onChatMessage(message: ChatMessage, i: Long) {
        App.log("ChatActivity", "onChatMessage() " + message.peerId + "/" + viewModel.profile!!.id)
        if (message.peerId == viewModel.profile!!.id) {
            viewModel.onMessageReceived(message)
        } else {
            super.onChatMessage(message, i)
        }
    }


    override fun onChatStateChanged() {
        super.onChatStateChanged()
        viewModel.onChatLoaded()
    }

    /**
     * A new message from this peer restarts loader 0. The re-query also resets the peer's unread
     * count.
     */
    override fun onMessageReceived(from: String, messagId: String) {
        if (from == viewModel.profile!!.id) {
            supportLoaderManager.restartLoader(0, null, this)
        }
    }

    /**
     * Applies only to this peer. A non-null message is shown as a long snackbar, a sent
     * acknowledgement marks the peer as online, and the conversation reloads.
     */
    override fun onMessageDisplayed(from: String, sent: Boolean, message: String?) {
        App.log("ChatActivity", "onChatMessageAck $from$sent")
        if (from == viewModel.profile!!.id) {
            if (message != null) {
                BaseActivity.makeSnackbar(this, message, Snackbar.LENGTH_LONG).show()
            }
            if (sent) {
                viewModel.profile!!.isOnline = true
            }
            supportLoaderManager.restartLoader(0, null, this)
        }
    }

    /**
     * Runs off the main thread. With no profile it yields a null cursor. Otherwise it resets the
     * unread count, stores the last sent message id on the adapter, posts MainActivity.EmptyEvent
     * and returns the conversation cursor.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return object : CursorLoader(this) {
            override fun loadInBackground(): Cursor? {
                viewModel.profile ?: return null
                val rid = viewModel.profile!!.id
                messageStorage.resetUnreadCount(rid)
                adapter.lastSentMessageId = messageStorage.getLastSentMessageId(rid)
                EventBus.getDefault().post(MainActivity.EmptyEvent())
                return messageStorage.getConversation(rid, true)
            }
        }
    }

    /**
     * loading is cleared only while chatManager reports a connection, so an offline reload leaves
     * the loading state on.
     */
    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        if (chatManager.isConnected) {
            viewModel.loading.value = false
        }
        adapter.swapCursor(cursor)
        // The refresh task runs immediately and then every 60 000 ms. If the inherited timer is
        // null, nothing is scheduled but the flag is still cleared.
        if (pendingTimerStart) {
            pendingTimerStart = false
            val timer = timer
            timer?.scheduleAtFixedRate(refreshTask, 0, 60000)
        }
    }

    /**
     * The adapter drops its cursor and the screen goes back to the loading state until the next
     * load finishes.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        App.log("ChatActivity", "onLoaderReset()")
        adapter.swapCursor(null)
        viewModel.loading.value = true
    }

    /**
     * Request codes: 110 is the video call, 105 a block confirmation and 103 a picked location.
     * 106, 108 and 109 are media to send, and 107 is a previewed video. Any other result, or one
     * with no data, deletes the pending capture file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            val profile = viewModel.profile!!

            showFragment(
                VideoCallReviewDialog.newInstance(
                    profile,
                    intent!!.getBooleanExtra("initiator", false)
                ),
                "video_call_review"
            )
        } else if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            BaseActivity.makeSnackbar(
                this,
                R.string.block_confirmation,
                Snackbar.LENGTH_LONG
            )
                .show()
        } else if (requestCode == 103 && resultCode == Activity.RESULT_OK && intent != null) {
            // The location is rebuilt from the latitude and longitude extras. Missing extras
            // default to 0.0.
            viewModel.location = Location("dummy")
            viewModel.location!!.latitude = intent.getDoubleExtra("latitude", 0.0)
            viewModel.location!!.longitude = intent.getDoubleExtra("longitude", 0.0)
        } else {
            // Only OK results that carry a data Uri reach the media branch. Every return inside it
            // skips the capture-file cleanup below.
            if (resultCode == Activity.RESULT_OK && intent!!.data != null) {
                when (requestCode) {
                    106, 108, 109 -> {
                        // Gallery picks are first copied into a local file at the path that
                        // createUriFromSource sets in captureUri. If the copy fails, captureUri
                        // becomes null and nothing is sent.
                        if (intent.getBooleanExtra("from_gallery", false)) {
                            createUriFromSource(intent.data!!)
                            try {
                                val stream = contentResolver.openInputStream(intent.data!!)
                                DimensionUtils.copyToFile(stream, captureUri!!.path)
                            } catch (e: Exception) {
                                App.logException(e)
                                captureUri = null
                            }
                        } else {
                            captureUri = intent.data
                        }
                        if (captureUri != null) {
                            val contentResolver = contentResolver
                            val type = contentResolver.getType(intent.data!!)
                            // A result counts as video if its MIME type contains "video" or the
                            // is_video extra is set. Otherwise it is sent as a picture.
                            if (type != null && type.contains("video") || intent.getBooleanExtra("is_video", false)) {
                                // Only videos picked through the document picker (108) are
                                // transcoded and previewed first. Videos from 106 and 109 are sent
                                // as they are.
                                if (requestCode == 108) {
                                    transcodeAndPreviewVideo(captureUri!!)
                                    return
                                }
                                viewModel.sendVideoMessage(captureUri!!)
                                captureUri = null
                                return
                            }
                            viewModel.sendPictureMessage(captureUri!!)
                            captureUri = null
                        }
                        return
                    }
                    // The previewed, transcoded file comes back as the result's data and is sent
                    // as a video message.
                    107 -> {
                        viewModel.sendVideoMessage(intent.data!!)
                        captureUri = null
                        return
                    }
                    else -> return
                }
            }
            // A cancelled or empty result deletes the temporary capture file. Any exception while
            // deleting is swallowed.
            if (captureUri != null) {
                try {
                    File(captureUri!!.path).delete()
                    captureUri = null
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * The binding and its lifecycle owner are set before the observers, so LiveData bound in the
     * layout only updates while the activity is active.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChatActivityBinding.inflate(layoutInflater)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        val view = binding.root

        setContentView(view)

        viewModel.exceptionEvent.observe(this) { handleError(it) }

        viewModel.dialogEvent.observe(this) { fragment -> showFragment(fragment as DialogFragment, "dialog") }

        viewModel.navigationEvent.observe(this) { startActivity(it) }

        // The activity closes only when the event carries true.
        viewModel.chatDeletedEvent.observe(this) {
            if (it) {
                finish()
            }
        }

        viewModel.errorEvent.observe(this) { showErrorDialog(it) }

        viewModel.toastEvent.observe(this) {
            BaseActivity.makeSnackbar(this, it, Snackbar.LENGTH_SHORT).show()
        }

        // Each change replaces the progress dialog. A null value, posted by hideProgress, only
        // dismisses it.
        viewModel.progressMessage.observe(this) { message: String? ->
            progressDialog?.dismiss()
            if (message != null) {
                progressDialog = ProgressDialog.newInstance(message, true)
                showFragment(progressDialog, "progress")
            }
        }

        // The record label and icon stay invisible while a recording is live and reappear when it
        // stops.
        viewModel.recording.observe(this) { listening: Boolean? ->
            if (listening!!) {
                binding.recordLabel.alpha = 0.0f
                binding.recordIcon.alpha = 0.0f
            } else {
                binding.recordLabel.alpha = 1.0f
                binding.recordIcon.alpha = 1.0f
            }
        }


        // Re-queries the conversation once the profile has loaded, because the loader returns
        // nothing while profile is null.
        viewModel.profileLoadedEvent.observe(this) {
            supportLoaderManager.restartLoader(0, null, this)
        }

        viewModel.profileUpdatedEvent.observe(this) {
            adapter.setPartnerProfile(viewModel.profile!!)
        }

        viewModel.askPrivateEvent.observe(this) {
            showPrivatePicturesPrompt()
        }

        viewModel.certificationEvent.observe(this) {
            startActivity(Intent(this, CertificationActivity::class.java))
        }

        viewModel.subscriptionEvent.observe(this) {
            startActivity(PremiumActivity.newIntent(this, true))
        }

        // Opens the map screen for the peer under request 103. Its OK result fills
        // viewModel.location.
        viewModel.locationEvent.observe(this) {
            startActivityForResult(
                ExploreActivity.createIntentWithProfile(
                    this,
                    viewModel.profile!!
                ), 103
            )
        }

        // The private album picker returns under 109, which is handled like any other media to
        // send.
        viewModel.openAlbumEvent.observe(this) {
            startActivityForResult(
                PrivateGalleryActivity.createIntent(
                    this,
                    true,
                    true
                ), 109
            )
        }

        // Camera capture comes back under 106, a pick from the device gallery under 108.
        viewModel.takePictureEvent.observe(this) { startCapture(true, false) }

        viewModel.openGalleryEvent.observe(this) {
            val pick = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            pick.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
            startActivityForResult(pick, 108)
        }

        // The call intent is parked in pendingIntent, to be launched once permissions are held.
        viewModel.videoCallIntentEvent.observe(this) {
            pendingIntent = it
            requestCallPermissions()
        }

        // The cancel label reads "cancel" when inputMode is true and "slide to cancel" otherwise.
        viewModel.inputMode
            .observe(this) { locked: Boolean? ->
                if (locked!!) {
                    binding.cancelLabel.text = getString(R.string.cancel)
                } else {
                    binding.cancelLabel.text = getString(R.string.slide_to_cancel)
                }
            }

        // extras must be present. Every factory in the companion puts a bundle.
        viewModel.askPrivatePicturesOnLoad = intent.extras!!.getBoolean("askForPrivatePictures", false)

        // A full JSON profile, from createProfileChatIntent, is preferred. Otherwise a bare
        // Profile is built from pid and pseudo. Either one is then replaced by the cached App
        // profile when that cache holds a Profile.
        var profile = Profile()
        if (intent.hasExtra("profile")) {
            profile = App.gson!!.fromJson(
                intent.extras!!.getString("profile"),
                Profile::class.java
            )
        } else {
            profile.id = intent.extras!!.getString("pid")!!
            profile.username = intent.extras!!.getString("pseudo")!!
        }

        if (App.hasProfile(profile.id)) {
            val baseProfile = App.getProfile(profile.id)
            if (baseProfile is Profile) {
                profile = baseProfile
            }
        }

        // Must run before the adapter is built and before the profile!! reads below.
        viewModel.initChat(profile)

        adapter = ChatAdapter(app, profile, null, viewModel)
        viewModel.setMessageList(adapter)
        // The video-call hint is shown on the first chat ever opened and hidden after 5 s. The
        // flag is written immediately, so later chats hide it at once.
        if (!prefs.getBoolean("video_call_hint_shown", false)) {
            prefs.edit().putBoolean("video_call_hint_shown", true).apply()
            handler.postDelayed(
                hideHintRunnable,
                5000
            )
        } else {
            binding.videoCallHint.visibility = View.GONE
        }

        // The inspiration hint stays for 5 s when the view model allows it and is otherwise hidden
        // at once. Focusing or typing in the input also hides it.
        if (viewModel.shouldShowInspirationHint()) {
            handler.postDelayed(
                {
                    viewModel.hintVisible.value = false
                }, 5000
            )
        } else {
            viewModel.hintVisible.value = false
        }

        binding.hintView.visibility = View.GONE
        binding.contentList.transcriptMode = 2 // AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL
        binding.inputField.setOnEditorActionListener(this)
        binding.inputField.onFocusChangeListener = View.OnFocusChangeListener { _, gainedFocus ->
            if (gainedFocus) {
                viewModel.hintVisible.value = false
            }
        }
        // Empty input shows the record button and hides send. Any text reverses that and hides the
        // hint.
        binding.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if (charSequence.toString().isEmpty()) {
                    viewModel.recordVisible.value =
                        true
                    viewModel.sendVisible.value = false
                } else {
                    viewModel.recordVisible.value = false
                    viewModel.sendVisible.value = true
                    viewModel.hintVisible.value = false
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        binding.hintPrivatePictures.visibility = View.GONE
        // French uses the first string without format arguments and a second string taking only
        // the username. Other languages format both with a possessive: "her" when the peer's
        // gender is "f", otherwise "his".
        if (resources.configuration.locale.language == "fr") {
            binding.hintPrivatePictures.text =
                (getString(R.string.do_you_want_private_pictures)
                        + "\n" + String.format(
                    getString(R.string.chat_before_asking_private_pictures),
                    viewModel.profile!!.username
                ))
        } else {
            val hisHer = if (profile.gender == "f") "her" else "his"
            binding.hintPrivatePictures.text =
                (String.format(
                    getString(R.string.do_you_want_private_pictures),
                    hisHer
                )
                        + "\n" + String.format(
                    getString(R.string.chat_before_asking_private_pictures_en),
                    viewModel.profile!!.username,
                    hisHer
                ))
        }

        // When the user's own gender is "f", pictures unlock only if storage has displayed
        // pictures for this peer. In every other case they are unlocked.
        if (App.profileSelf!!.gender == "f") {
            adapter.picturesUnlocked =
                messageStorage.hasDisplayPictures(
                    profile.id
                )
        } else {
            adapter.picturesUnlocked = true
        }

        if (binding.contentList.adapter == null) {
            binding.contentList.adapter = adapter
        }

        if (savedScrollPosition >= 0) {
            binding.contentList.setSelection(savedScrollPosition)
            savedScrollPosition = -1
        }

        // The list stacks from the bottom and is not focusable. Item clicks and long clicks are
        // handled by this activity, and the message area carries the record gesture.
        binding.contentList.setStackFromBottom(true)
        binding.contentList.isFocusable = false
        binding.contentList.onItemLongClickListener = this
        binding.contentList.onItemClickListener = this
        binding.contentList.isClickable = false
        binding.messageArea.setOnTouchListener(touchListener)
        binding.txtGoToCertification.text = String.format(
            getString(R.string.certificate_to_talk_to_s),
            profile.username
        )
        binding.txtAcceptOnlyFromCertified.text = String.format(
            getString(R.string.s_accept_only_messages_from_certified), profile.username
        )
        binding.txtTitle.text = profile.username.uppercase()

        // Only one start action runs, in this order: a push-initiated video call, a direct video
        // call request, the one-time video-call promo, then the private pictures hint.
        if (intent.hasExtra("initiate_video_call") && intent.extras!!.getBoolean(
                "from_push",
                false
            )
        ) {
            viewModel.startVideoCallFromPush(
                intent.extras!!.getString("device_type")
            )
        } else if (intent.hasExtra("initiate_video_call")) {
            pendingIntent = (
                VideoCallActivity.newIntent(
                    this,
                    intent.extras!!.getBoolean("initiate_video_call"),
                    intent.extras!!.getString("pid")!!,
                    intent.extras!!.getString("device_type")!!,
                    intent.extras!!.getString("pseudo"),
                    intent.extras!!.getString("avatar_url"),
                    false
                )
            )
            // The extra is removed from the activity's intent after use, so later reads of the
            // intent do not see the call request.
            intent.removeExtra("initiate_video_call")
            requestCallPermissions()
        } else if (App.profileSelf != null && !App.profileSelf!!.acceptVideoCalls && prefs.getInt(
                "show_video_call_promo_in_chat",
                1
            ) != -1 && prefs.getInt(
                "show_video_call_promo_in_chat",
                1
            ) >= 10
        ) {
            showFragment(
                NewFeatureDialog(), "video_call_promo"
            )
            prefs.edit().putInt("show_video_call_promo_in_chat", -1).apply()
        } else if (intent.extras!!.getBoolean("showPrivatePicturesHint", false)) {
            showPrivatePicturesPrompt()
        }

        // The connection-pending text goes through progressMessage, so the observer shows it as a
        // dialog until hideProgress posts null.
        if (intent.getBooleanExtra("show_progress", false)) {
            viewModel.progressMessage
                .postValue(getString(R.string.connection_pending))
        }
    }

    /**
     * Stores the list position only when the first visible row is 0, so savedScrollPosition is
     * either 0 or left unchanged.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (binding.contentList.firstVisiblePosition == 0) {
            savedScrollPosition = binding.contentList.firstVisiblePosition
        }
    }

    /**
     * The IME send action sends the typed text, together with the current message count for the
     * send check, and consumes the event.
     */
    override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            viewModel.sendTextMessage(adapter.count)
            return true
        }
        return false
    }

    /**
     * Only messages with status 3 react to a tap. Resend deletes the stored row and sends the
     * message again; remove deletes it and reloads the list.
     */
    override fun onItemClick(adapterView: AdapterView<*>?, view: View, i: Int, l: Long) {
        val message = adapter.getItem(i)
        if (message != null) {
            if (message.status == 3) {
                val options = arrayOf(getString(R.string.resend), getString(R.string.remove_message))
                ListDialog.newInstance(
                    getString(R.string.sending_failed), options
                ) { _,
                    which ->
                    if (which == 0) {
                        messageStorage.deleteMessage(message.rowId)
                        viewModel.sendMessage(message)
                    } else if (which == 1) {
                        messageStorage.deleteMessage(message.rowId)
                        supportLoaderManager.restartLoader(0, null, this)
                    }
                }.show(supportFragmentManager, "dialog")
            }
        }
    }

    /**
     * Long-pressing a message whose status is not 3 offers copy or delete for sticker messages,
     * and a delete confirmation for all others. The handler always returns false.
     */
    override fun onItemLongClick(
        adapterView: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ): Boolean {
        val message = adapter.getItem(position)!!
        if (message.status != 3) {
            val dialog: DialogFragment = if (message is ChatMessageSticker) {
                val options = arrayOf(
                    getString(R.string.copy_message),
                    getString(R.string.delete_message)
                )
                ListDialog.newInstance("", options) { dialogInterface,
                    which ->
                    if (which == 0) {
                        copyMessageText(message)
                    } else if (which == 1) {
                        messageStorage.deleteMessage(message.rowId)
                        supportLoaderManager.restartLoader(0, null, this)
                    }
                    dialogInterface.dismiss()
                }
            } else {
                ConfirmDialog.newInstance(
                    "",
                    getString(R.string.delete_message_question),
                    getString(R.string.ok),
                    getString(R.string.cancel),
                    { dialogInterface: DialogInterface,
                      _: Int ->
                        messageStorage.deleteMessage(message.rowId)
                        supportLoaderManager.restartLoader(0, null, this)
                        dialogInterface.dismiss()
                    },
                    null, true
                )
            }
            showFragment(dialog, "message")
        }
        return false
    }

    /**
     * A null jid list is ignored. Any other list goes to the view model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(messageEvent: CallSignaling.BlockListEvent) {
        if (messageEvent.jids == null) {
            return
        }
        viewModel.onBlockListChanged(messageEvent.jids!!)
    }

    /**
     * Stops recording, drops the hint and the queued video loads, cancels the refresh task and
     * releases the adapter's media player. All steps share one try block, so a throw at any step
     * skips the ones after it.
     */
    override fun onPause() {
        super.onPause()
        try {
            if (viewModel.recording.value!!) viewModel.stopRecording()
            handler.removeCallbacks(hideHintRunnable)
            pendingMessages.clear()
            refreshTask!!.cancel()
            adapter.releaseMediaPlayer()
        } catch (e: Exception) {
        }
    }

    /**
     * While pendingIntent is set, every result goes to the base class. For call permissions (4354)
     * with no pending intent, a grant re-runs requestCallPermissions and a denial shows an error.
     * A microphone denial (7665) shows its own error.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (pendingIntent != null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } else if (requestCode == 4354) {
            if (hasCallPermissions()) {
                requestCallPermissions()
            } else {
                showPermissionError(getString(R.string.camera_and_record_permissions_required))
            }
        } else if (requestCode == 7665 && grantResults.isNotEmpty()
            && grantResults[0] != PackageManager.PERMISSION_GRANTED
        ) {
            showPermissionError(getString(R.string.record_permission_required))
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * A fresh TimerTask is needed here because onPause cancelled the previous one. Scheduling it
     * waits for onLoadFinished, and the loader restart below triggers that.
     */
    override fun onResume() {
        super.onResume()
        pendingTimerStart = true
        refreshTask = object : TimerTask() {
            override fun run() {
                viewModel.refreshChatStatus()
            }
        }
        supportLoaderManager.restartLoader(0, null, this)
        viewModel.loadChatState()
    }

    /**
     * Removes every callback and message queued on the inherited handler, including the delayed
     * hint hides and video-metadata loads. It also forgets the offer dialog reference.
     */
    override fun onStop() {
        super.onStop()
        handler.removeCallbacksAndMessages(null)
        videoCallOfferDialog = null
    }

    /**
     * Commands from anyone other than this peer are ignored. "initiate" shows an offer unless the
     * user is busy, and "cancel" closes an open offer.
     */
    override fun onVideoCallCommand(from: FullJid, event: String) {
        val fromId = from.localpartOrNull.toString()
        if (fromId != viewModel.profile!!.id) {
            return
        }
        if ("initiate" == event) {
            // Without a known device type, the part of the resource after its first "-" is used.
            // For example, "android-abc" gives "abc", and a resource with no "-" is used whole
            // because indexOf returns -1.
            var resourceId = viewModel.mDeviceType
            if (resourceId == null) {
                val r = from.resourcepart.toString()
                resourceId = r.substring(r.indexOf("-") + 1)
            }
            // The caller is declined with the third argument true when a video call fragment is
            // visible, or when a call with another user is in progress.
            if (videoCallFragment != null && videoCallFragment!!.isVisible) {
                declineVideoCall(
                    fromId,
                    resourceId,
                    true
                )
                return
            }
            if (chatManager.isInCall) {
                if (chatManager.getRemoteJid()!!.localpartOrNull.asUnescapedString() != fromId) {
                    declineVideoCall(
                        fromId,
                        resourceId,
                        true
                    )
                    return
                }
            }
            showVideoCallOffer(
                viewModel.profile!!.id,
                viewModel.profile!!.username,
                resourceId,
                viewModel.profile!!.avatar?.thumbUrl
            )
        } else if ("cancel" == event && videoCallOfferDialog != null) {
            videoCallOfferDialog!!.dismiss()
            videoCallOfferDialog = null
        }
    }

    /**
     * Posting null lets the progressMessage observer dismiss the dialog, from any thread.
     */
    override fun hideProgress() {
        viewModel.progressMessage.postValue(null)
    }

    /**
     * A tap on the user's own id opens their own private pictures. Any other id opens the peer's.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatAdapter.UserEvent) {
        if (event.id == App.profileSelf!!.id) {
            startActivity(ProfileActivity.createPrivatePictureIntent(this, App.profileSelf!!, true, false))
        } else {
            startActivity(ProfileActivity.createPrivatePictureIntent(this, viewModel.profile!!, true, false))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatAdapter.PremiumClickEvent) {
        viewModel.showPremiumOffer(true, true)
    }

    // "Call again" on a video-call notice.
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatAdapter.ProfileEvent) {
        viewModel.startVideoCall(true, false)
    }

    /**
     * Starts whatever intent the adapter attached to the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatAdapter.IntentEvent) {
        startActivity(event.intent)
    }

    /**
     * The base class handles the event first. A certified result then refreshes this chat's
     * status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: SmaxFirebaseMessagingService.CertificationEvent) {
        super.onMessageEvent(event)
        if (event.certified) {
            viewModel.refreshChatStatus()
        }
    }

    /**
     * "view" opens the peer's private pictures in its last mode. The grant and revoke tags change
     * the peer's access through the view model.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatAdapter.StringEvent) {
        if (event.tag == "view") {
            startActivity(ProfileActivity.createPrivatePictureIntent(this, viewModel.profile!!, true, true))
        } else if (event.tag == PrivateAccessMessage.EVENT_GRANT) {
            viewModel.grantPrivatePictureAccess()
        } else if (event.tag == PrivateAccessMessage.EVENT_REVOKE) {
            viewModel.revokePrivatePictureAccess()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatAdapter.VideoMessageClickEvent) {
        viewModel.handleEvent(event)
    }

    /**
     * Duplicates (by equals) and videos whose status contains "failed", in any case, are skipped.
     * Each accepted message posts one 5 s task that loads the oldest queued entry. So A at 0 s and
     * B at 1 s load at 5 s and 6 s.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatAdapter.VideoMessageEvent) {
        if (pendingMessages.contains(event.message)) return
        if (event.message.videoStatus!!.contains("failed", ignoreCase = true)) return
        pendingMessages.add(event.message)
        handler.postDelayed(
            {
                if (pendingMessages.size > 0) {
                    viewModel.loadVideoMetas(pendingMessages[0])
                    pendingMessages.removeAt(0)
                }
            },
            5000
        )
    }

    /**
     * Requests from this chat's peer are ignored here. Others are declined if an offer dialog is
     * visible, or if a call with a different user is in progress. Otherwise they go to the base
     * class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: SmaxFirebaseMessagingService.VideoCallRequestEvent) {
        if (event.getFromId() == viewModel.profile!!.id) {
            return
        }
        if (videoCallOfferDialog != null && videoCallOfferDialog!!.isVisible) {
            declineVideoCall(event.getFromId(), event.getFromDeviceType(), true)
            return
        }
        if (!chatManager.isInCall) {
            super.onMessageEvent(
                event
            )
            return
        }
        val peerJid = chatManager.getRemoteJid()
        if (peerJid!!.localpartOrNull.asUnescapedString() == event.getFromId()) {
            super.onMessageEvent(event)
            return
        }
        declineVideoCall(event.getFromId(), event.getFromDeviceType(), true)
    }

    companion object {

        /**
         * Carries only pid and pseudo, from which onCreate builds a bare Profile. show_progress
         * shows the connection-pending dialog.
         */
        fun createChatIntent(
            context: Context,
            userId: String,
            pseudo: String,
            showProgress: Boolean
        ): Intent {
            val intent = Intent(context, ChatActivity::class.java)
            val bundle = Bundle()
            bundle.putString("pseudo", pseudo)
            bundle.putString("pid", userId)
            bundle.putBoolean("show_progress", showProgress)
            intent.putExtras(bundle)
            return intent
        }

        /**
         * The profile is serialized with App.gson and deserialized in onCreate. The two flags
         * control the prompt shown on open and askPrivatePicturesOnLoad.
         */
        fun createProfileChatIntent(
            context: Context,
            profile: ProfileBase,
            showPrivatePictureHint: Boolean,
            askForPrivatePictures: Boolean
        ): Intent {
            val intent = Intent(context, ChatActivity::class.java)
            val bundle = Bundle()
            bundle.putString("profile", App.gson!!.toJson(profile))
            bundle.putBoolean("showPrivatePicturesHint", showPrivatePictureHint)
            bundle.putBoolean("askForPrivatePictures", askForPrivatePictures)
            intent.putExtras(bundle)
            return intent
        }

        /**
         * fromPush both selects the startVideoCallFromPush path and shows the progress dialog.
         * Otherwise onCreate passes initiator, pid, device type, pseudo and avatar on to
         * VideoCallActivity.newIntent.
         */
        fun createVideoCallIntent(
            context: Context,
            initiator: Boolean,
            userId: String,
            deviceType: String,
            pseudo: String,
            avatarUrl: String?,
            fromPush: Boolean
        ): Intent {
            val intent = Intent(context, ChatActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean("initiate_video_call", initiator)
            bundle.putString("pid", userId)
            bundle.putString("device_type", deviceType)
            bundle.putString("pseudo", pseudo)
            bundle.putString("avatar_url", avatarUrl)
            bundle.putBoolean("from_push", fromPush)
            bundle.putBoolean("show_progress", fromPush)
            intent.putExtras(bundle)
            return intent
        }
    }
}
