package mobi.zalmerix.smax.ui.chat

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
import calls.VideoCallReviewDialog
import app.databinding.ChatActivityBinding
import dialogs.ConfirmDialog
import dialogs.ListDialog
import dialogs.ProgressDialog
import ha.b_2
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
import mobi.zalmerix.smax.ui.MediaHelper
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
import utils.DimensionUtils
import java.io.File
import java.util.TimerTask
import java.util.UUID
import kotlin.math.abs

class ChatActivity : BaseActivity2(true, "chat", "chat_1to1", false), TextView.OnEditorActionListener,
    LoaderManager.LoaderCallbacks<Cursor>,
    AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    val viewModel: ChatViewModel by viewModel<ChatViewModel>()

    private lateinit var binding: ChatActivityBinding

    private lateinit var adapter: ChatActivityAdapter
    private var progressDialog: ProgressDialog? = null
    private var pendingTimerStart = false
    private var refreshTask: TimerTask? = null

    private var savedScrollPosition = -1
    private var videoCallOfferDialog: IncomingCallDialog? = null
    private val pendingMessages = ArrayList<ChatMessageVideo>()
    private val hideHintRunnable = Runnable { binding.videoCallHint.visibility = View.GONE }

    // Press and hold records a voice message; sliding left cancels it, sliding up locks it.
    private val touchListener = object : View.OnTouchListener {
        private var downTime: Long = 0
        private val startRecordingRunnable = Runnable { viewModel.startRecording() }
        private var startX: Float = 0f
        private var startY: Float = 0f
        private var swipingLeft: Boolean = false
        private var swipingUp: Boolean = false

        private fun resetSwipeTranslations() {
            binding.contentLayout.translationX = 0f
            binding.contentLayout.translationY = 0f
            binding.cancelLabel.translationX = 0f
            binding.cancelLabel.translationY = 0f
            binding.hintIcon.translationX = 0f
            binding.hintIcon.translationY = 0f
        }

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                startX = event.rawX
                startY = event.rawY
                binding.hintView.visibility = View.GONE
                downTime = System.currentTimeMillis()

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
                    // Without the microphone permission the touch is not consumed; the result
                    // comes back under request code 7665 in onRequestPermissionsResult.
                    return false
                }

                if (!viewModel.canRecord(
                        adapter.count,
                        false,
                        false,
                        false
                    )
                ) {
                    return false
                }

                // Recording starts only after a 200 ms hold, so a quick tap never begins one;
                // ACTION_UP removes the runnable if it has not fired.
                view.postDelayed(startRecordingRunnable, 200)
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                view.removeCallbacks(startRecordingRunnable)
                // A release within one second counts as a tap: any recording that did start is
                // cancelled and the hint is shown for two seconds instead of sending.
                if (System.currentTimeMillis() - downTime < 1000) {
                    if (viewModel.recording().value!!) {
                        viewModel.cancelRecording()
                    }
                    binding.recordLabelHidden.visibility = View.GONE
                    binding.hintView.visibility = View.VISIBLE
                    handler().postDelayed({
                        binding.hintView.visibility = View.GONE
                    }, 2000)
                } else {
                    // A long press sends the recording on release unless it was locked by sliding
                    // up; a locked recording keeps going.
                    if (viewModel.recording().value!!) {
                        if (!viewModel.recordingLocked()
                                .value!!
                        ) viewModel.stopRecording()
                    }
                }
                resetSwipeTranslations()
            } else if (event.action == MotionEvent.ACTION_MOVE) {
                var translateX = event.rawX - startX
                var translateY = event.rawY - startY
                App.logger.log("ChatActivity", "translateX=$translateX, translateY=$translateY")
                // Only leftward and upward drags count, so both offsets are clamped to zero or
                // below.
                if (translateX > 0) translateX = 0f
                if (translateY > 0) translateY = 0f
                // A 10dp dead zone keeps small jitter from being treated as a swipe; swipingUp
                // blocks the horizontal branch so one gesture moves along a single axis.
                if (!swipingUp && translateX < -DimensionUtils.dpToPx(
                        baseContext,
                        10
                    )
                ) {
                    // Cancelling needs a drag of 40% of the input field width; a 500px field
                    // cancels once the finger passes 200px left of where it went down.
                    val minLeftTranslation = -binding.inputField.measuredWidth * 0.4f
                    if (translateX < minLeftTranslation) {
                        viewModel.cancelRecording()
                        resetSwipeTranslations()
                        swipingLeft = false
                        // Returning false after cancel or lock ends handling for this event; the
                        // swipe flags are reset so the next gesture starts clean.
                        return false
                    } else {
                        swipingLeft = true
                        binding.hintLabel.visibility = View.GONE
                        binding.contentLayout.translationX = translateX
                        binding.contentLayout.translationY = 0f
                        binding.cancelLabel.translationX = translateX
                        binding.hintIcon.translationX = translateX
                        // Maps the drag to a 0..1-ish fade: at translateX = 0 with
                        // minLeftTranslation = -100 the value is |(0 + 110) / -100 * 1.1| = 1.21,
                        // shrinking toward the cancel point. Because the expression divides then
                        // multiplies by 1.1, alpha can exceed 1 and the view clamps it.
                        val alpha = abs((translateX - minLeftTranslation * 1.1f) / minLeftTranslation * 1.1f)
                        binding.cancelIcon.alpha = alpha
                        binding.hintIcon.alpha = alpha
                        binding.recordLabel.alpha = 1.0f - alpha
                        binding.recordIcon.alpha = 1.0f - alpha
                    }
                } else if (!swipingUp) {
                    swipingLeft = false
                    if (viewModel.recording().value!!) {
                        binding.hintLabel.visibility = View.VISIBLE
                    }
                    binding.contentLayout.translationX = translateX
                }

                if (!swipingLeft && translateY < -DimensionUtils.dpToPx(baseContext, 10)) {
                    // Dragging up further than the hint label height locks the recording, so
                    // releasing the finger no longer stops it.
                    if (translateY < -binding.hintLabel.measuredHeight) {
                        viewModel.setRecordingLocked(true)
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

    private fun showVideoCallOffer(
        responseType: String,
        localPseudo: String,
        remotePseudo: String,
        avatarUrl: String
    ) {
        // Only one incoming-call dialog is shown at a time; the field is cleared on decline, on a
        // remote cancel and in onStop.
        if (videoCallOfferDialog != null) return
        videoCallOfferDialog = IncomingCallDialog.newInstance(avatarUrl)
        videoCallOfferDialog!!.setListener(object : IncomingCallDialog.Listener {
            override fun onAccept() {
                acceptVideoCallOffer(responseType, remotePseudo, localPseudo)
            }

            override fun onDecline() {
                declineVideoCallOffer(responseType, remotePseudo, false)
                videoCallOfferDialog = null
            }
        })
        showDialogFragment(videoCallOfferDialog, "video_call_offer")
    }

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
     * Android 12 (S) and later also need BLUETOOTH_CONNECT for calls. If permissions are already
     * granted the pending call intent is started at once with request code 110, whose result opens
     * the review dialog.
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
            val intent = pendingCallIntent()
            if (intent != null) startActivityForResult(intent, 110)
        }
    }

    /**
     * The transcoded copy goes to a new UUID-named file in the app's temporary_capture directory,
     * so captures never overwrite each other. The 10000 passed twice is the length limit given to
     * both isTooLong and transcode.
     */
    private fun transcodeAndPreviewVideo(videoUri: Uri) {
        val dialog = ProgressDialog.newInstance(getString(R.string.video_processing), false)
        showDialogFragment(dialog, "video_processing_progress")
        val fileUUID = UUID.randomUUID().toString()
        val localFile = File(
            context().getExternalFilesDir("temporary_capture"),
            "$fileUUID.mp4"
        )
        val tooLong = MediaHelper.isTooLong(this, videoUri, 10000)
        MediaHelper.transcode(this, videoUri, 10000, tooLong, localFile, object : b_2 {
            override fun a(result: Int) {
                dialog.dismiss()

                // prepareVideo runs off the main thread; the preview activity is started back on
                // the handler because an activity can only be launched from the UI thread. Its
                // result returns as request code 107.
                val thread = Thread {
                    MediaHelper.prepareVideo(applicationContext, localFile, fileUUID)
                    handler().post {
                        startActivityForResult(
                            VideoPreviewActivity.createIntent(applicationContext, Uri.fromFile(localFile), tooLong),
                            107
                        )
                    }
                }
                thread.start()
            }

            override fun b() {
                dialog.dismiss()
            }

            override fun c(progress: Double) {}

            override fun d(exception: Throwable) {
                dialog.dismiss()
                BaseActivity.toaster.make(
                    this@ChatActivity,
                    R.string.video_transcoding_failed,
                    -1
                )
                    .show()
                App.logger.logException(exception)
            }
        })
    }

    private fun copyMessageText(message: ChatMessageSticker) {
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(getString(io.presage.R.string.app_name), message.getText())
        clipboardManager.setPrimaryClip(clip)
        BaseActivity.toaster.make(
            this,
            R.string.message_copied,
            -1
        )
            .show()
    }

    override fun onConnected() {
        super.onConnected()
        viewModel.loadProfile()
        viewModel.loadMessages()
    }

    override fun onChatMessage(message: ChatMessage, i: Long) {
        // Messages for other conversations go to the base class, which handles them outside this
        // chat.
        App.logger.log("ChatActivity", "onChatMessage() " + message.getRemoteId() + "/" + viewModel.getProfile()!!.id)
        if (message.getRemoteId() == viewModel.getProfile()!!.id) {
            viewModel.onChatMessage(message)
        } else {
            super.onChatMessage(message, i)
        }
    }


    override fun onChatStateChanged() {
        super.onChatStateChanged()
        viewModel.onChatStateChanged()
    }

    override fun onChatMessageReceipt(from: String, messagId: String) {
        if (from == viewModel.getProfile()!!.id) {
            supportLoaderManager.restartLoader(0, null, this)
        }
    }

    override fun onChatMessageAck(from: String, sent: Boolean, message: String?) {
        super.onChatMessageAck(from, sent, message)
        App.logger.log("ChatActivity", "onChatMessageAck $from$sent")
        if (from == viewModel.getProfile()!!.id) {
            if (message != null) {
                BaseActivity.toaster.makeText(this, message, 0).show()
            }
            if (sent) {
                viewModel.getProfile()!!.setOnline(true)
            }
            supportLoaderManager.restartLoader(0, null, this)
        }
    }

    /**
     * The loader marks the conversation read and refreshes the badge on every load, so each
     * restartLoader also clears unread counts. It yields no cursor until a profile is set.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return object : CursorLoader(this) {
            override fun loadInBackground(): Cursor? {
                viewModel.getProfile() ?: return null
                val rid = viewModel.getProfile()!!.id
                chatDao().markAsRead(rid)
                adapter.setLastRead(chatDao().getLastRead(rid))
                EventBus.getDefault().post(MainActivity.BadgeUpdateEvent())
                return chatDao().getMessages(rid, true)
            }
        }
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        // The loading state clears only while the call manager is connected; a load finished
        // offline keeps the spinner.
        if (callManager().isConnected()) {
            viewModel.loading().value = false
        }
        adapter.swapCursor(cursor)
        // The refresh timer is armed once per onResume, after the first load finishes, and then
        // calls refresh every 60 seconds; onPause cancels the task.
        if (pendingTimerStart) {
            pendingTimerStart = false
            val timer = refreshTimer()
            timer?.scheduleAtFixedRate(refreshTask, 0, 60000)
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        App.logger.log("ChatActivity", "onLoaderReset()")
        adapter.swapCursor(null)
        viewModel.loading().value = true
    }

    /**
     * Request codes: 110 video call finished, 105 block, 103 picked location, 106/108/109 captured
     * or gallery media, 107 video preview.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            val profile = viewModel.getProfile()!!

            showDialogFragment(
                VideoCallReviewDialog.newInstance(
                    profile,
                    intent!!.getBooleanExtra("initiator", false)
                ),
                "video_call_review"
            )
        } else if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            BaseActivity.toaster.make(
                this,
                R.string.block_confirmation,
                0
            )
                .show()
        } else if (requestCode == 103 && resultCode == Activity.RESULT_OK && intent != null) {
            // The provider name of the Location is only a label; only the latitude and longitude
            // extras are read, each defaulting to 0.0.
            viewModel.setLocation(Location("dummy"))
            viewModel.getLocation()!!.latitude = intent.getDoubleExtra("latitude", 0.0)
            viewModel.getLocation()!!.longitude = intent.getDoubleExtra("longitude", 0.0)
        } else {
            if (resultCode == Activity.RESULT_OK && intent!!.data != null) {
                when (requestCode) {
                    106, 108, 109 -> {
                        // Gallery picks are copied into a capture file the app owns; if the copy
                        // fails the capture URI is cleared and nothing is sent.
                        if (intent.getBooleanExtra("from_gallery", false)) {
                            createCaptureFile(intent.data!!)
                            try {
                                val stream = contentResolver.openInputStream(intent.data!!)
                                DimensionUtils.copyToFile(stream, captureUri()!!.path)
                            } catch (e: Exception) {
                                App.logger.logException(e)
                                setCaptureUri(null)
                            }
                        } else {
                            setCaptureUri(intent.data)
                        }
                        if (captureUri() != null) {
                            val contentResolver = contentResolver
                            val type = contentResolver.getType(intent.data!!)
                            // The && binds tighter than ||, so a known video MIME type or the
                            // is_video extra alone marks the item as a video.
                            if (type != null && type.contains("video") || intent.getBooleanExtra("is_video", false)) {
                                // Only videos from code 108 go through transcoding and preview;
                                // others are sent as they are.
                                if (requestCode == 108) {
                                    transcodeAndPreviewVideo(captureUri()!!)
                                    return
                                }
                                viewModel.sendVideo(captureUri()!!)
                                setCaptureUri(null)
                                return
                            }
                            viewModel.sendPicture(captureUri()!!)
                            setCaptureUri(null)
                        }
                        return
                    }
                    107 -> {
                        viewModel.sendVideo(intent.data!!)
                        setCaptureUri(null)
                        return
                    }
                    else -> return
                }
            }
            // Reached on cancel, failure or missing data: the capture file is deleted so abandoned
            // captures don't pile up.
            if (captureUri() != null) {
                try {
                    File(captureUri()!!.path).delete()
                    setCaptureUri(null)
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ChatActivityBinding.inflate(layoutInflater)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        val view = binding.root

        setContentView(view)

        viewModel.errorEvent().observe(this) { handleError(it) }

        viewModel.dialogEvent().observe(this) { fragment -> showDialogFragment(fragment, "dialog") }

        viewModel.intentEvent().observe(this) { startActivity(it) }

        viewModel.finishEvent().observe(this) {
            if (it) {
                finish()
            }
        }

        viewModel.errorMessageEvent().observe(this) { showErrorMessage(it) }

        viewModel.snackbarEvent().observe(this) {
            BaseActivity.toaster.makeText(this, it, -1).show()
        }

        viewModel.progressMessage().observe(this) { message: String? ->
            progressDialog?.dismiss()
            if (message != null) {
                progressDialog = ProgressDialog.newInstance(message, true)
                showDialogFragment(progressDialog, "progress")
            }
        }

        viewModel.recording().observe(this) { listening: Boolean? ->
            if (listening!!) {
                binding.recordLabel.alpha = 0.0f
                binding.recordIcon.alpha = 0.0f
            } else {
                binding.recordLabel.alpha = 1.0f
                binding.recordIcon.alpha = 1.0f
            }
        }


        viewModel.reloadEvent().observe(this) {
            supportLoaderManager.restartLoader(0, null, this)
        }

        viewModel.profileUpdatedEvent().observe(this) {
            adapter.setProfile(viewModel.getProfile()!!)
        }

        viewModel.privatePicturesHintEvent().observe(this) {
            showPrivatePicturesPrompt()
        }

        viewModel.certificationEvent().observe(this) {
            openCertification()
        }

        viewModel.subscriptionEvent().observe(this) {
            openSubscription(true, false)
        }

        viewModel.pickLocationEvent().observe(this) {
            startActivityForResult(
                ExploreActivity.createIntent(
                    this,
                    viewModel.getProfile()!!
                ), 103
            )
        }

        viewModel.privateGalleryEvent().observe(this) {
            startActivityForResult(
                PrivateGalleryActivity.createIntent(
                    this,
                    true,
                    true
                ), 109
            )
        }

        viewModel.videoCallEvent().observe(this) {
            setPendingCallIntent(it)
            requestCallPermissions()
        }

        viewModel.recordingLocked()
            .observe(this) { locked: Boolean? ->
                if (locked!!) {
                    binding.cancelLabel.text = context().getString(R.string.cancel)
                } else {
                    binding.cancelLabel.text = context().getString(R.string.slide_to_cancel)
                }
            }

        // Both intent factories below put extras, so extras is expected to be non-null here; an
        // intent without them would crash.
        viewModel.setAskForPrivatePictures(intent.extras!!.getBoolean("askForPrivatePictures", false))

        var profile = Profile()
        if (intent.hasExtra("profile")) {
            profile = App.logger.getGson()!!.fromJson(
                intent.extras!!.getString("profile"),
                Profile::class.java
            )
        } else {
            profile.id = intent.extras!!.getString("pid")!!
            profile.username = intent.extras!!.getString("pseudo")!!
        }

        // A cached full Profile replaces the one from the intent, so fields missing from
        // pid/pseudo extras are filled in.
        if (App.logger.hasProfile(profile.id)) {
            val baseProfile = App.logger.getProfile(profile.id)
            if (baseProfile is Profile) {
                profile = baseProfile
            }
        }

        viewModel.setProfile(profile)

        adapter = ChatActivityAdapter(context(), profile, null, viewModel)
        viewModel.setAdapter(adapter)
        // The video call hint shows only on the first chat ever opened and is hidden after five
        // seconds.
        if (!sharedPreferences().getBoolean("video_call_hint_shown", false)) {
            sharedPreferences().edit().putBoolean("video_call_hint_shown", true).apply()
            handler().postDelayed(
                hideHintRunnable,
                5000
            )
        } else {
            binding.videoCallHint.visibility = View.GONE
        }

        // Suggestions stay visible for five seconds, and also go away when the field gets focus or
        // text is typed.
        if (viewModel.hasSuggestions()) {
            handler().postDelayed(
                {
                    viewModel.suggestionsVisible().value = false
                }, 5000
            )
        } else {
            viewModel.suggestionsVisible().value = false
        }

        binding.hintView.visibility = View.GONE
        binding.contentList.transcriptMode = 2 // AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL
        binding.inputField.setOnEditorActionListener(this)
        binding.inputField.onFocusChangeListener = View.OnFocusChangeListener { _, gainedFocus ->
            if (gainedFocus) {
                viewModel.suggestionsVisible().value = false
            }
        }
        binding.inputField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                if (charSequence.toString().isEmpty()) {
                    viewModel.recordButtonVisible().value =
                        true
                    viewModel.sendButtonVisible().value = false
                } else {
                    viewModel.recordButtonVisible().value = false
                    viewModel.sendButtonVisible().value = true
                    viewModel.suggestionsVisible().value = false
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        binding.hintPrivatePictures.visibility = View.GONE
        // The French strings take only the username; the English ones also take a his/her word
        // chosen from the profile gender.
        if (resources.configuration.locale.language == "fr") {
            binding.hintPrivatePictures.text =
                (getString(R.string.do_you_want_private_pictures)
                        + "\n" + String.format(
                    getString(R.string.chat_before_asking_private_pictures),
                    viewModel.getProfile()!!.username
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
                    viewModel.getProfile()!!.username,
                    hisHer
                ))
        }

        // A user whose own gender is "f" can reply only once this contact has sent messages;
        // everyone else can always reply.
        if (App.currentProfile!!.gender == "f") {
            adapter.setCanReply(
                chatDao().hasMessagesFrom(
                    profile.id
                )
            )
        } else {
            adapter.setCanReply(true)
        }

        if (binding.contentList.adapter == null) {
            binding.contentList.adapter = adapter
        }

        if (savedScrollPosition >= 0) {
            binding.contentList.setSelection(savedScrollPosition)
            savedScrollPosition = -1
        }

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

        // A call launched from a push is started by the view model; otherwise the extra is removed
        // after use so recreating the activity does not start the call again.
        if (intent.hasExtra("initiate_video_call") && intent.extras!!.getBoolean(
                "from_push",
                false
            )
        ) {
            viewModel.startVideoCallFromPush(
                intent.extras!!.getString("device_type")
            )
        } else if (intent.hasExtra("initiate_video_call")) {
            setPendingCallIntent(
                VideoCallActivity.createIntent(
                    this,
                    intent.extras!!.getBoolean("initiate_video_call"),
                    intent.extras!!.getString("pid")!!,
                    intent.extras!!.getString("device_type")!!,
                    intent.extras!!.getString("pseudo"),
                    intent.extras!!.getString("avatar_url"),
                    false
                )
            )
            intent.removeExtra("initiate_video_call")
            requestCallPermissions()
        } else if (App.currentProfile != null && !App.currentProfile!!.acceptVideoCalls && sharedPreferences().getInt(
                "show_video_call_promo_in_chat",
                1
            ) != -1 && sharedPreferences().getInt(
                "show_video_call_promo_in_chat",
                1
            ) >= 10
        ) {
            showDialogFragment(
                NewFeatureDialog(), "video_call_promo"
            )
            sharedPreferences().edit().putInt("show_video_call_promo_in_chat", -1).apply()
        } else if (intent.extras!!.getBoolean("showPrivatePicturesHint", false)) {
            showPrivatePicturesPrompt()
        }

        if (intent.getBooleanExtra("show_progress", false)) {
            viewModel.progressMessage()
                .postValue(getString(R.string.connection_pending))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // firstVisiblePosition equals 0 inside this check, so only position 0 is ever saved.
        if (binding.contentList.firstVisiblePosition == 0) {
            savedScrollPosition = binding.contentList.firstVisiblePosition
        }
    }

    override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            viewModel.sendTextMessage(adapter.count)
            return true
        }
        return false
    }

    override fun onItemClick(adapterView: AdapterView<*>?, view: View, i: Int, l: Long) {
        val message = adapter.getItem(i)
        if (message != null) {
            // Status 3 marks a failed send; tapping offers resend or removal. Resend deletes the
            // stored row first so the message isn't listed twice.
            if (message.getStatus() == 3) {
                val options = arrayOf(getString(R.string.resend), getString(R.string.remove_message))
                ListDialog.newInstance(
                    getString(R.string.sending_failed), options
                ) { _,
                    which ->
                    if (which == 0) {
                        chatDao().deleteMessage(message.getId())
                        viewModel.resendMessage(message)
                    } else if (which == 1) {
                        chatDao().deleteMessage(message.getId())
                        supportLoaderManager.restartLoader(0, null, this)
                    }
                }.show(supportFragmentManager, "dialog")
            }
        }
    }

    override fun onItemLongClick(
        adapterView: AdapterView<*>?,
        view: View,
        position: Int,
        id: Long
    ): Boolean {
        val message = adapter.getItem(position)!!
        // Failed messages are handled by onItemClick; long press acts only on other messages, and
        // returning false still lets the click through.
        if (message.getStatus() != 3) {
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
                        chatDao().deleteMessage(message.getId())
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
                        chatDao().deleteMessage(message.getId())
                        supportLoaderManager.restartLoader(0, null, this)
                        dialogInterface.dismiss()
                    },
                    null, true
                )
            }
            showDialogFragment(dialog, "message")
        }
        return false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(messageEvent: CallSignaling.BlockListEvent) {
        if (messageEvent.jids == null) {
            return
        }
        viewModel.onBlockListChanged(messageEvent.jids!!)
    }

    override fun onPause() {
        super.onPause()
        try {
            // Any step here may throw, e.g. refreshTask is null before the first onResume; the
            // catch keeps onPause from crashing.
            if (viewModel.recording().value!!) viewModel.cancelRecording()
            handler().removeCallbacks(hideHintRunnable)
            pendingMessages.clear()
            refreshTask!!.cancel()
            adapter.release()
        } catch (e: Exception) {
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // While a call intent is pending the base class handles the permission result, so the 4354
        // branch here runs only when none is pending.
        if (pendingCallIntent() != null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } else if (requestCode == 4354) {
            if (hasCallPermissions()) {
                // Calling back in after the grant reaches the else branch and starts the pending
                // call.
                requestCallPermissions()
            } else {
                showAlert(getString(R.string.camera_and_record_permissions_required))
            }
        } else if (requestCode == 7665 && grantResults.isNotEmpty()
            && grantResults[0] != PackageManager.PERMISSION_GRANTED
        ) {
            showAlert(getString(R.string.record_permission_required))
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        pendingTimerStart = true
        refreshTask = object : TimerTask() {
            override fun run() {
                viewModel.refresh()
            }
        }
        supportLoaderManager.restartLoader(0, null, this)
        viewModel.onResumed()
    }

    override fun onStop() {
        super.onStop()
        // Clearing all handler callbacks drops pending hint hides, suggestion timeouts and video
        // refreshes.
        handler().removeCallbacksAndMessages(null)
        videoCallOfferDialog = null
    }

    override fun onVideoCallCommand(from: FullJid, event: String) {
        // Call commands from anyone but this chat's contact are ignored.
        val fromId = from.localpartOrNull.toString()
        if (fromId != viewModel.getProfile()!!.id) {
            return
        }
        if ("initiate" == event) {
            var resourceId = viewModel.getRemoteDeviceType()
            // Without a known device type, the text after the first "-" in the JID resource is
            // used; with no "-" it is the whole resource.
            if (resourceId == null) {
                val r = from.resourcepart.toString()
                resourceId = r.substring(r.indexOf("-") + 1)
            }
            // A new offer is declined as busy when a call dialog is already showing, or when in a
            // call with someone else.
            if (callDialog() != null && callDialog()!!.isVisible) {
                declineVideoCallOffer(
                    fromId,
                    resourceId,
                    true
                )
                return
            }
            if (callManager().isInCall()) {
                if (callManager().getPeerJid()!!.localpartOrNull.asUnescapedString() != fromId) {
                    declineVideoCallOffer(
                        fromId,
                        resourceId,
                        true
                    )
                    return
                }
            }
            showVideoCallOffer(
                viewModel.getProfile()!!.id,
                viewModel.getProfile()!!.username,
                resourceId,
                viewModel.getProfile()!!.avatar?.thumbUrl!!
            )
        } else if ("cancel" == event && videoCallOfferDialog != null) {
            videoCallOfferDialog!!.dismiss()
            videoCallOfferDialog = null
        }
    }

    override fun hideProgress() {
        viewModel.progressMessage().postValue(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatActivityAdapter.ProfileClickEvent) {
        if (event.getProfileId() == App.currentProfile!!.id) {
            startActivity(ProfileActivity.createIntent(this, App.currentProfile!!, true, false))
        } else {
            startActivity(ProfileActivity.createIntent(this, viewModel.getProfile()!!, true, false))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatActivityAdapter.PremiumClickEvent) {
        viewModel.showPremiumOffer(true, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatActivityAdapter.IntentEvent) {
        startActivity(event.getIntent())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: SmaxFirebaseMessagingService.RefreshEvent) {
        super.onMessageEvent(event)
        if (event.shouldRefresh()) {
            viewModel.reloadConversation()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatActivityAdapter.PrivateAccessEvent) {
        if (event.getAction() == "view") {
            startActivity(ProfileActivity.createIntent(this, viewModel.getProfile()!!, true, true))
        } else if (event.getAction() == PrivateAccessMessage.ACTION_GRANT) {
            viewModel.grantPrivateAccess()
        } else if (event.getAction() == PrivateAccessMessage.ACTION_DENY) {
            viewModel.denyPrivateAccess()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatActivityAdapter.MessageActionEvent) {
        viewModel.onMessageAction(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ChatActivityAdapter.VideoMessageEvent) {
        // Each video message is queued once and refreshed after five seconds, oldest first; failed
        // uploads are never queued.
        if (pendingMessages.contains(event.getMessage())) return
        if (event.getMessage().getUploadStatus().contains("failed", ignoreCase = true)) return
        pendingMessages.add(event.getMessage())
        handler().postDelayed(
            {
                if (pendingMessages.size > 0) {
                    viewModel.refreshVideoMessage(pendingMessages[0])
                    pendingMessages.removeAt(0)
                }
            },
            5000
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: SmaxFirebaseMessagingService.VideoCallEvent) {
        // Calls from this chat's contact return here because onVideoCallCommand already handles
        // them.
        if (event.getProfileId() == viewModel.getProfile()!!.id) {
            return
        }
        // Other callers are declined as busy while an offer is showing, or while in a call with
        // someone else.
        if (videoCallOfferDialog != null && videoCallOfferDialog!!.isVisible) {
            declineVideoCallOffer(event.getProfileId(), event.getDeviceType(), true)
            return
        }
        if (!callManager().isInCall()) {
            super.onMessageEvent(
                event
            )
            return
        }
        val peerJid = callManager().getPeerJid()
        if (peerJid!!.localpartOrNull.asUnescapedString() == event.getProfileId()) {
            super.onMessageEvent(event)
            return
        }
        declineVideoCallOffer(event.getProfileId(), event.getDeviceType(), true)
    }

    companion object {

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

        fun createProfileChatIntent(
            context: Context,
            profile: ProfileBase,
            showPrivatePictureHint: Boolean,
            askForPrivatePictures: Boolean
        ): Intent {
            val intent = Intent(context, ChatActivity::class.java)
            val bundle = Bundle()
            bundle.putString("profile", App.logger.getGson()!!.toJson(profile))
            bundle.putBoolean("showPrivatePicturesHint", showPrivatePictureHint)
            bundle.putBoolean("askForPrivatePictures", askForPrivatePictures)
            intent.putExtras(bundle)
            return intent
        }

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
