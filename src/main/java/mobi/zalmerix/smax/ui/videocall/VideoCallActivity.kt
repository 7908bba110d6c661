/*
 * Runs one video call screen. It reads the call parameters from the launching Intent, sets up two
 * WebRTC renderers that share one EglBase, and binds the view model's LiveData to the ringtone,
 * mic and camera icons, avatar images, surface placement and error dialogs. Signaling callbacks
 * from the base activity (Jingle offers, answers and terminations, ICE candidates and call
 * commands) are passed on to the view model. Video frames reach the renderers through two
 * ProxyVideoSink objects whose targets can be swapped or cleared. The call starts once, from
 * onChatOpened or onResume, and onStop ends the call and finishes the activity.
 */
package mobi.zalmerix.smax.ui.videocall

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import app.databinding.VideoCallBinding
import app.dialog.ConfirmDialog
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.ui.BaseActivity2
import org.jivesoftware.smackx.jingle.element.Jingle
import org.jivesoftware.smackx.jingle.element.JingleReason
import org.jxmpp.jid.FullJid
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoFrame
import org.webrtc.VideoSink
import rtc.AudioRouter
import app.videocall.VideoCallViewModel

class VideoCallActivity : BaseActivity2(false, "", "", false) {

    /**
     * Koin supplies the view model, scoped to this activity.
     */
    private val viewModel: VideoCallViewModel by viewModel()

    private lateinit var binding: VideoCallBinding

    /**
     * Thumbnail renderer. It is set in onCreate, so any access before that throws.
     */
    lateinit var pipRenderer: SurfaceViewRenderer
    private lateinit var fullscreenRenderer: SurfaceViewRenderer
    /**
     * A single GL context shared by both renderers and handed to the peer connection factory.
     */
    lateinit var rootEglBase: EglBase

    /**
     * Created on every onResume and stopped and cleared in onStop.
     */
    private var audioRouter: AudioRouter? = null
    /**
     * Created in onCreate and released in onStop. After that, updateRingtone calls fail and are
     * only logged.
     */
    private lateinit var ringPlayer: MediaPlayer
    /**
     * True from onStart until onStop, onDestroy or a connected release. showCriticalError checks
     * it to choose between a dialog and a log line.
     */
    private var started = false

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // callUiState holds the user's own avatar URL, which updateVideoViews loads as the local
        // picture. The !! throws if there is no profile or avatar.
        viewModel.callUiState.setValue(App.profileSelf!!.avatar!!.url)

        // Runs after onCreate, so setSignaling and initPeerConnectionFactory have already been
        // called. The sinks exist because field initializers run at construction.
        viewModel.createPeerConnection(localSink, remoteSink)
    }

    override fun onChatOpened() {
        startCallIfNeeded()
    }

    /**
     * The remote answer is handled on the main thread.
     */
    override fun onJingleInitiated(data: Jingle) {
        runOnUiThread {
            viewModel.handleRemoteAnswer(data)
        }
    }

    override fun onJingleTerminated(reason: JingleReason) {
        runOnUiThread {
            // The disconnect observer releases resources and finishes the activity.
            viewModel.disconnectEvent.postValue(true)
        }
    }

    override fun onJingleReceived(profileId: String, jingle: Jingle) {
        runOnUiThread {
            // Offers from any other profile are ignored.
            if (profileId == viewModel.profileId) {
                viewModel.handleIncomingOffer(jingle)
            }
        }
    }

    override fun onMessageReceived(from: String, messagId: String) {}

    override fun onRemoteVideoMuteChanged(isMuted: Boolean) {
        // Stores the inverse of the mute flag. Its observer then refreshes the avatar visibility.
        viewModel.remoteVideoEnabled.value = !isMuted
    }

    override fun onIceCandidate(rtcSessionId: String, iceCandidate: IceCandidate) {
        viewModel.addRemoteIceCandidate(rtcSessionId, iceCandidate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize the raw ringtone
        ringPlayer = MediaPlayer.create(this, R.raw.outgoing_call)

        // Marks the ring as a signalling sound for voice communication. Looping keeps it going
        // until isCallPending turns false.
        val audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING)
            .build()

        ringPlayer.setAudioAttributes(audioAttributes)
        ringPlayer.isLooping = true

        // Setting lifecycleOwner lets binding expressions in the layout observe the view model's
        // LiveData.
        binding = VideoCallBinding.inflate(layoutInflater)
        binding.viewModel = viewModel
        binding.lifecycleOwner = this
        setContentView(binding.root)

        // && binds tighter than ||, so the SDK check only guards BLUETOOTH_CONNECT. Camera and
        // microphone are required on every version.
        if (
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
            ) != PackageManager.PERMISSION_GRANTED ||
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Toast.makeText(
                this,
                R.string.permission_denied,
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }

        // Only prefetches the avatar into Picasso's cache. A null path throws because of !!.
        viewModel.avatarUrl.observe(this@VideoCallActivity) { path ->
            Picasso.get().load(path!!).fetch()
        }

        viewModel.errorEvent.observe(this@VideoCallActivity) { exception ->
            reportException(exception)
        }

        // Camera errors show a ConfirmDialog tagged "validation_error" with only an OK label.
        viewModel.cameraErrorEvent.observe(this@VideoCallActivity) { message ->
            showFragment(
                ConfirmDialog.newInstance(
                    message,
                    getString(R.string.ok),
                    "",
                    null,
                    null,
                    "",
                    null,
                    true
                ),
                "validation_error"
            )
        }

        // newIntent always puts both extras. If they are missing, the !! throws. remoteName comes
        // from the device-type extra and is later used to resolve the full JID.
        viewModel.profileId =
            intent.getStringExtra(INTENT_EXTRA_PROFILE_ID)!!
        viewModel.remoteName =
            intent.getStringExtra(
                INTENT_EXTRA_DEVICE_TYPE
            )!!

        // Both extras are needed. newIntent adds each one only when it is non-null, and if either
        // is absent the profile is loaded through the view model.
        if (intent.hasExtra(
                INTENT_EXTRA_USER_NAME
            ) && intent.hasExtra(
                INTENT_EXTRA_AVATAR_URL
            )
        ) {
            viewModel.username.postValue(
                intent.getStringExtra(
                    INTENT_EXTRA_USER_NAME
                )
            )
            viewModel.avatarUrl.postValue(
                intent.getStringExtra(INTENT_EXTRA_AVATAR_URL)
            )
        } else {
            viewModel.loadRemoteProfile()
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        pipRenderer = findViewById(R.id.thumbVideoView)!!
        fullscreenRenderer =
            findViewById(R.id.fullscreenVideoView)!!

        rootEglBase = EglBase.create()
        pipRenderer.init(rootEglBase.eglBaseContext, null)
        // The thumbnail fits the whole frame, while the fullscreen view fills and may crop.
        pipRenderer.setScalingType(
            RendererCommon.ScalingType.SCALE_ASPECT_FIT
        )
        fullscreenRenderer.init(rootEglBase.eglBaseContext, null)
        fullscreenRenderer.setScalingType(
            RendererCommon.ScalingType.SCALE_ASPECT_FILL
        )

        // Puts the thumbnail SurfaceView above the fullscreen SurfaceView so it stays visible.
        pipRenderer.setZOrderMediaOverlay(true)
        pipRenderer.setEnableHardwareScaler(true /* enabled */)
        fullscreenRenderer.setEnableHardwareScaler(false /* enabled */)

        viewModel.setSignaling(chatManager)

        // When the value is true, remote video goes fullscreen and local video goes to the
        // thumbnail. False does the reverse.
        viewModel.localVideoOn.observe(this@VideoCallActivity) { isLocalFirst ->
            swapVideoSurfaces(isLocalFirst = isLocalFirst)
        }

        // Must come before createPeerConnection in onPostCreate, which runs after onCreate.
        viewModel.initPeerConnectionFactory(rootEglBase)

        viewModel.isCallPending
            .observe(this@VideoCallActivity) { ringing ->
                updateRingtone(ringing)
            }

        viewModel.audioEnabled.observe(this@VideoCallActivity) { isMicOn ->
            applyMicState(isMicOn)
        }

        viewModel.videoEnabled.observe(this@VideoCallActivity) { isCameraOn ->
            applyCameraState(isCameraOn = isCameraOn)
        }

        // A disconnect releases the renderers, sends the call end and closes the screen.
        viewModel.disconnectEvent.observe(this@VideoCallActivity) { _ ->
            releaseCallResources()
            finish()
        }

        viewModel.errorMessage
            .observe(this@VideoCallActivity) { status ->
                showCriticalError(status)
            }

        // The result is set only once DTLS connects, so a call that never connects leaves the
        // caller with the default canceled result.
        viewModel.dtlsConnected.observe(this@VideoCallActivity) { connected ->
            if (connected) {
                chatManager.saveCallStart(
                    viewModel.callStartTime
                )

                val returnIntent = Intent()
                returnIntent.putExtra(
                    RESULT_EXTRA_INITIATOR,
                    viewModel.isCaller
                )
                setResult(RESULT_OK, returnIntent)
            }
        }

        // avatarUrl has two observers: one prefetches the image and this one redraws the views.
        viewModel.avatarUrl.observe(this) {
            updateVideoViews()
        }

        viewModel.remoteVideoEnabled.observe(this) {
            updateVideoViews()
        }
    }

    override fun onDestroy() {
        // postValue applies the change later on the main thread, not immediately.
        viewModel.dtlsConnected.postValue(false)
        this@VideoCallActivity.started = false
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        // Device changes are only logged. If chat is not connected yet, the call waits for
        // onChatOpened.
        audioRouter = AudioRouter.create(applicationContext)

        audioRouter?.start { selected, devices ->
            // This lambda is called every time devices change on the system.
            App.log("VideoCallActivity", "AudioManager devices changed: $devices, selected: $selected")
        }
        if (chatManager.isConnected()) {
            startCallIfNeeded()
        }
    }

    override fun onStart() {
        super.onStart()
        this@VideoCallActivity.started = true

        // peerConnectionClient may still be null here, and the safe call skips it.
        viewModel.peerConnectionClient?.resumeVideoSource()
    }

    override fun onStop() {
        super.onStop()
        // Renderers are released only while connected. After a disconnectEvent, dtlsConnected is
        // already false, so this step is skipped.
        if (viewModel.dtlsConnected.value!!) {
            releaseCallResources()
        }
        viewModel.hangUp()
        // The Jingle session is terminated only when the remote JID has been resolved.
        viewModel.remoteJid?.let { jid ->
            chatManager.terminateCall(
                jid,
                JingleReason.Success
            )
        }
        audioRouter?.stop()
        audioRouter = null
        // Stopping and releasing the player may fail; such errors are only logged.
        try {
            if (ringPlayer.isPlaying) {
                ringPlayer.stop()
            }
            ringPlayer.release()
        } catch (e: java.lang.Exception) {
            App.logException(e)
        }
        this@VideoCallActivity.started = false

        // The video source is paused before close, and any exception from close is swallowed.
        viewModel.peerConnectionClient?.pauseVideoSource()
        try {
            viewModel.peerConnectionClient?.close()
        } catch (e: Exception) {

        }
        // Leaving the screen always ends the call; the activity is not kept in the background.
        finish()
    }

    /**
     * Detaches the video sinks and releases the renderers while the call is
     * connected, then ends the call in the view model.
     */
    private fun releaseCallResources() {
        if (viewModel.dtlsConnected.value!!) {
            this@VideoCallActivity.started = false

            // Clearing the proxy targets first makes any late frame get dropped by the proxy
            // instead of drawn on a released renderer.
            localSink.setTarget(null)
            remoteSink.setTarget(null)
            pipRenderer.release()
            fullscreenRenderer.release()

            // Set synchronously so that a later call, such as onStop after disconnectEvent, sees
            // false and skips a second release.
            viewModel.dtlsConnected.setValue(false)
        }
        // The call-end message is sent whether or not the call had connected.
        viewModel.sendCallEnd()
    }

    override fun onVideoCallCommand(from: FullJid, event: String) {
        super.onVideoCallCommand(from, event)
        // Commands from other JIDs are ignored. Unknown event strings fall through without any
        // action.
        if (from == viewModel.remoteJid) {
            when (event) {
                "decline" -> finish()
                "cancel" -> finish()
                "accept" -> viewModel.sendOffer()
            }
        }
    }

    /**
     * Both onChatOpened and onResume may call this. The null check on remoteJid makes it place or
     * answer the call only once.
     */
    private fun startCallIfNeeded() {
        if (viewModel.remoteJid == null) {
            viewModel.remoteJid = chatManager.resolveFullJid(
                viewModel.profileId,
                viewModel.remoteName
            )
            // The INITIATE extra places the call; without it the call is answered.
            if (intent.getBooleanExtra(INTENT_EXTRA_INITIATE, false)) {

                // Passes whether the call came from the callback button.
                viewModel.placeCall(
                    handler,
                    intent.getBooleanExtra(
                        INTENT_EXTRA_FROM_CALLBACK_BUTTON,
                        false
                    )
                )
            } else {
                viewModel.answerCall(
                    handler
                )
            }
        }
    }

    /**
     * Example: with isLocalFirst true, remote video goes to the fullscreen renderer and local
     * video to the thumbnail, fullscreen is mirrored and the thumbnail is not. False reverses all
     * four.
     */
    private fun swapVideoSurfaces(isLocalFirst: Boolean) {
        remoteSink.setTarget(
            if (isLocalFirst) {
                fullscreenRenderer
            } else {
                pipRenderer
            }
        )
        localSink.setTarget(
            if (isLocalFirst) {
                pipRenderer
            } else {
                fullscreenRenderer
            }
        )

        fullscreenRenderer.setMirror(isLocalFirst)
        pipRenderer.setMirror(!isLocalFirst)

        updateVideoViews()
    }

    /**
     * Picks which image view shows which avatar, then sets visibilities. When connected, each
     * avatar hides once its video is on. Before connecting, only imageViewThird can show and the
     * thumbnail is invisible. The !! calls need every LiveData involved to hold a value.
     */
    private fun updateVideoViews() {
        if (viewModel.localVideoOn.value!!) {
            // With local video on, the own avatar goes to imageViewThird and the remote avatar to
            // imageViewSixth. Otherwise they swap.
            Picasso.get().load(viewModel.callUiState.getValue())
                .into(binding.imageViewThird)
            Picasso.get().load(viewModel.avatarUrl.getValue()).into(
                binding.imageViewSixth
            )
        } else {
            Picasso.get().load(viewModel.callUiState.getValue())
                .into(binding.imageViewSixth)
            Picasso.get().load(viewModel.avatarUrl.getValue()).into(
                binding.imageViewThird
            )
        }

        if (viewModel.dtlsConnected.value!!) {
            binding.imageViewSixth.visibility =
                if (viewModel.videoEnabled.value!!) View.GONE else View.VISIBLE
            binding.imageViewThird.visibility =
                if (viewModel.remoteVideoEnabled.value!!) View.GONE else View.VISIBLE
            pipRenderer.visibility = View.VISIBLE
        } else {
            binding.imageViewThird.visibility =
                if (viewModel.videoEnabled.value!!) View.INVISIBLE else View.VISIBLE
            binding.imageViewSixth.visibility =
                View.GONE
            pipRenderer.visibility = View.INVISIBLE
        }
    }

    private fun showCriticalError(msg: String) {
        // While the activity is not started, no dialog is shown. The error is only logged and the
        // call is marked disconnected.
        if (!this@VideoCallActivity.started) {
            App.log("VideoCallActivity", "Critical error: $msg")
            viewModel.dtlsConnected.postValue(
                false
            )
            return
        }

        // The dialog's button cancels it and posts a disconnect, which releases resources and
        // finishes the activity.
        val confirmDialog = ConfirmDialog.newInstance(
            getString(R.string.video_chat_error),
            msg,
            getString(R.string.ok),
            "",
            { dialog, _ ->
                dialog.cancel()
                viewModel.dtlsConnected.postValue(
                    false
                )
                viewModel.disconnectEvent.postValue(true)
            },
            null,
            false
        )
        showFragment(confirmDialog, "error")
    }

    /**
     * Player errors, including those after release in onStop, are caught and logged so a ring
     * change cannot crash the screen.
     */
    private fun updateRingtone(ring: Boolean) {
        try {
            if (ring) {
                ringPlayer.start()
            } else {
                if (ringPlayer.isPlaying) ringPlayer.stop()
            }
        } catch (e: Exception) {
            App.logException(e)
        }
    }

    /**
     * Forwards frames to a target that can be swapped. Synchronizing onFrame and setTarget keeps a
     * frame from being delivered to a target that is being replaced at the same moment. Frames
     * that arrive with no target are dropped and logged.
     */
    private class ProxyVideoSink : VideoSink {
        private var target: VideoSink? = null
        @Synchronized
        override fun onFrame(frame: VideoFrame) {
            if (target == null) {
                App.log("VideoCallActivity", "Dropping frame in proxy because target is null.")
                return
            }
            (target as VideoSink).onFrame(frame)
        }
        @Synchronized
        fun setTarget(target: VideoSink?) {
            this.target = (target)
        }
    }

    /**
     * Created at construction, before onCreate and onPostCreate use them.
     */
    private val remoteSink = ProxyVideoSink()
    private val localSink = ProxyVideoSink()

    private fun reportException(exception: Exception) {
        handleError(exception)
    }

    /**
     * Also refreshes the views because the avatar visibility depends on videoEnabled.
     */
    private fun applyCameraState(isCameraOn: Boolean) {
        if (isCameraOn) {
            binding.imageViewFirst.setImageResource(R.drawable.video_call_camera_on)
        } else {
            binding.imageViewFirst.setImageResource(R.drawable.video_call_camera_off)
        }
        updateVideoViews()
    }

    private fun applyMicState(isMicOn: Boolean) {
        if (isMicOn) {
            binding.imageViewSecond.setImageResource(R.drawable.video_call_micro_on)
        } else {
            binding.imageViewSecond.setImageResource(R.drawable.video_call_micro_off)
        }
    }

    /**
     * The extra keys are private, so callers must build the Intent with newIntent. Only the result
     * key is public, for reading the activity result.
     */
    companion object IntentFactory {
        private const val INTENT_EXTRA_INITIATE = "initiate"
        private const val INTENT_EXTRA_PROFILE_ID = "profile_id"
        private const val INTENT_EXTRA_DEVICE_TYPE = "device_type"
        private const val INTENT_EXTRA_FROM_CALLBACK_BUTTON =
            "from_call_back_button"
        private const val INTENT_EXTRA_USER_NAME = "username"
        private const val INTENT_EXTRA_AVATAR_URL = "avatar_url"
        const val RESULT_EXTRA_INITIATOR = "initiator"

        /**
         * initiate chooses between placing and answering the call. The name and avatar are added
         * only when non-null, and onCreate skips the profile load only when both are present.
         */
        fun newIntent(
            context: Context?,
            initiate: Boolean,
            profileId: String,
            deviceType: String,
            userName: String?,
            avatarUrl: String?,
            fromCallbackButton: Boolean
        ): Intent {
            return Intent(
                context,
                VideoCallActivity::class.java
            ).apply {
                putExtra(
                    INTENT_EXTRA_INITIATE, initiate
                )
                putExtra(
                    INTENT_EXTRA_PROFILE_ID, profileId
                )
                putExtra(
                    INTENT_EXTRA_DEVICE_TYPE,
                    deviceType
                )
                putExtra(INTENT_EXTRA_FROM_CALLBACK_BUTTON, fromCallbackButton);
                if (userName != null) {
                    putExtra(
                        INTENT_EXTRA_USER_NAME,
                        userName
                    )
                }
                if (avatarUrl != null) {
                    putExtra(
                        INTENT_EXTRA_AVATAR_URL,
                        avatarUrl
                    )
                }
            }
        }
    }
}
