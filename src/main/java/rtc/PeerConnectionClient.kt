/*
 * Calls run in order: createPeerConnectionFactory, then createPeerConnection, then createOffer, or
 * setRemoteDescription and then createAnswer; close disposes everything. Calls made before the
 * connection exists do nothing, because they go through a null peerConnection. A created offer or
 * answer is stored in localSdp, applied locally and then passed on. Remote ICE candidates are
 * queued until the remote description is set and are then flushed. The enable flags are kept in
 * fields, so a choice made before the tracks exist is applied when they are built.
 */
package rtc

import android.content.Context
import mobi.zalmerix.smax.App
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoCapturer
import org.webrtc.VideoSink
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * The app's WebRTC side of a video call: one peer connection with the local camera and microphone
 * as a stream, offers and answers through an SdpObserver, and remote ICE candidates held back until
 * the remote description is applied. What happens to the connection is reported through [Events].
 */
class PeerConnectionClient(
    private val appContext: Context,
    private val rootEglBase: EglBase,
    private val config: PeerConnectionConfig,
    private val events: Events
) {

    /** Settings of a call; the client reads the video ones. */
    data class PeerConnectionConfig(
        val videoCallEnabled: Boolean,
        val loopback: Boolean,
        val tracing: Boolean,
        val videoWidth: Int,
        val videoHeight: Int,
        val videoFps: Int,
        val videoMaxBitrate: Int,
        val videoCodec: String,
        val videoCodecHwAcceleration: Boolean,
        val videoFlexfecEnabled: Boolean,
        val audioStartBitrate: Int,
        val audioCodec: String,
        val noAudioProcessing: Boolean,
        val aecDump: Boolean,
        val useOpenSLES: Boolean,
        val disableBuiltInAEC: Boolean,
        val disableBuiltInAGC: Boolean,
        val disableBuiltInNS: Boolean,
        val enableRtcEventLog: Boolean
    )

    /** Callbacks may come on the engine's signalling thread. */
    interface Events {
        /** The local offer or answer is applied and is to be sent to the peer. */
        fun onLocalDescription(desc: SessionDescription?)
        fun onIceCandidate(candidate: IceCandidate?)
        fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?)
        /**
         * Carries no state; the new ICE state is only logged in connectionObserver.
         */
        fun onIceStateChanged()
        fun onDtlsConnected()
        fun onDtlsDisconnected()
        fun onRenegotiationNeeded()
        fun onDataChannelEvent()
        fun onError(error: String?)
    }

    private var factory: PeerConnectionFactory? = null
    private var peerConnection: PeerConnection? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    private var videoCapturer: VideoCapturer? = null
    private var videoSource: VideoSource? = null
    private var audioSource: AudioSource? = null
    private var localVideoTrack: VideoTrack? = null
    private var localAudioTrack: AudioTrack? = null
    private var remoteSink: VideoSink? = null
    private var localSdp: SessionDescription? = null
    /**
     * Tracks pausing, so that stopCapture and startCapture are each called once per pause and
     * resume.
     */
    private var videoSourceStopped = false
    /**
     * These flags are remembered even before the tracks exist, and createVideoTrack and
     * createPeerConnection read them when they build the tracks.
     */
    private var renderVideo = true
    private var enableAudio = true
    /**
     * Set by the first reportError and never cleared, even by close, so later errors are only
     * logged.
     */
    private var isError = false
    /**
     * Guarded by its own lock, because candidates can arrive from callers while the remote
     * description callback drains the list.
     */
    private val queuedRemoteCandidates = ArrayList<IceCandidate>()

    /**
     * Built when the object is created; Boolean.toString gives "true" or "false", so a config with
     * video calls turned off asks not to receive video.
     */
    private val sdpConstraints = MediaConstraints().apply {
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", config.videoCallEnabled.toString()))
    }

    fun createPeerConnectionFactory(options: PeerConnectionFactory.Options) {
        // The global WebRTC setup, which must run before the factory builder.
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(appContext).createInitializationOptions()
        )
        factory = PeerConnectionFactory.builder().setOptions(options).createPeerConnectionFactory()
    }

    /**
     * Sends the camera to localRender and to the peer, with the microphone; the peer's video goes
     * to remoteRender once its stream is announced.
     */
    fun createPeerConnection(
        localRender: VideoSink,
        remoteRender: VideoSink,
        videoCapturer: VideoCapturer?,
        iceServers: List<PeerConnection.IceServer>
    ) {
        // Without a factory this reports an error and returns, leaving peerConnection null so that
        // later calls do nothing.
        val factory = factory ?: return reportError("Peer connection factory is not created")
        this.videoCapturer = videoCapturer
        remoteSink = remoteRender
        // Only the ICE servers come from the caller; every other connection setting keeps its
        // default.
        val connection = factory.createPeerConnection(PeerConnection.RTCConfiguration(iceServers), connectionObserver)
        peerConnection = connection

        val stream = factory.createLocalMediaStream("local_stream")
        // A null capturer gives an audio-only stream.
        if (videoCapturer != null) {
            stream.addTrack(createVideoTrack(factory, videoCapturer, localRender))
        }
        audioSource = factory.createAudioSource(MediaConstraints())
        // enableAudio is read here, so a mute chosen earlier still applies to the new track.
        localAudioTrack = factory.createAudioTrack("audio0", audioSource).apply { setEnabled(enableAudio) }
        stream.addTrack(localAudioTrack!!)
        connection.addStream(stream)
        App.log("PeerConnectionClient", "Peer connection created with ${iceServers.size} ICE servers")
    }

    private fun createVideoTrack(factory: PeerConnectionFactory, capturer: VideoCapturer, localRender: VideoSink): VideoTrack {
        // The helper gives the capturer a thread and the shared EGL context for its frames.
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.eglBaseContext)
        val source = factory.createVideoSource(capturer.isScreencast)
        videoSource = source
        capturer.initialize(surfaceTextureHelper, appContext, source.capturerObserver)
        // Capture begins here with the config's size and frame rate, before the track is even
        // added to the stream.
        capturer.startCapture(config.videoWidth, config.videoHeight, config.videoFps)
        val track = factory.createVideoTrack("video0", source)
        track.setEnabled(renderVideo)
        // The local preview is fed from the same track that is sent to the peer.
        track.addSink(localRender)
        localVideoTrack = track
        return track
    }

    fun createOffer() {
        // Nothing happens if createPeerConnection has not run or has failed.
        peerConnection?.createOffer(localSdpObserver, sdpConstraints)
    }

    fun createAnswer() {
        peerConnection?.createAnswer(localSdpObserver, sdpConstraints)
    }

    fun setRemoteDescription(sdp: SessionDescription) {
        // On success, remoteSdpObserver flushes the queued candidates; on failure, it goes to
        // reportError.
        peerConnection?.setRemoteDescription(remoteSdpObserver, sdp)
    }

    /** Candidates that come before the remote description are added once it is applied. */
    fun addRemoteIceCandidate(candidate: IceCandidate?) {
        // Candidates that arrive with no connection, and null ones, are dropped rather than
        // queued.
        val connection = peerConnection ?: return
        if (candidate == null) return
        synchronized(queuedRemoteCandidates) {
            // Checked under the lock, so drainRemoteCandidates cannot clear the list between this
            // check and the add.
            if (connection.remoteDescription == null) {
                queuedRemoteCandidates.add(candidate)
                return
            }
        }
        connection.addIceCandidate(candidate)
    }

    private fun drainRemoteCandidates() {
        // Copies and clears the list under the lock, then adds the candidates outside it, so new
        // arrivals are not blocked while the batch is added.
        val candidates = synchronized(queuedRemoteCandidates) {
            ArrayList(queuedRemoteCandidates).also { queuedRemoteCandidates.clear() }
        }
        for (candidate in candidates) peerConnection?.addIceCandidate(candidate)
    }

    fun switchCamera() {
        (videoCapturer as? CameraVideoCapturer)?.switchCamera(null)
    }

    fun setVideoEnabled(enable: Boolean) {
        renderVideo = enable
        localVideoTrack?.setEnabled(enable)
    }

    fun setAudioEnabled(enable: Boolean) {
        enableAudio = enable
        localAudioTrack?.setEnabled(enable)
    }

    fun pauseVideoSource() {
        // A second pause, or a pause with no camera, does nothing.
        if (videoCapturer != null && !videoSourceStopped) {
            videoCapturer!!.stopCapture()
            videoSourceStopped = true
        }
    }

    fun resumeVideoSource() {
        if (videoCapturer != null && videoSourceStopped) {
            // Restarts with the config's size and frame rate, the same values createVideoTrack
            // used.
            videoCapturer!!.startCapture(config.videoWidth, config.videoHeight, config.videoFps)
            videoSourceStopped = false
        }
    }

    fun close() {
        // The connection is disposed first, then the capture and the sources, and last the factory
        // that made them.
        peerConnection?.dispose()
        peerConnection = null
        videoCapturer?.let {
            it.stopCapture()
            it.dispose()
        }
        videoCapturer = null
        videoSource?.dispose()
        videoSource = null
        surfaceTextureHelper?.dispose()
        surfaceTextureHelper = null
        audioSource?.dispose()
        audioSource = null
        localVideoTrack = null
        localAudioTrack = null
        factory?.dispose()
        // After close, createPeerConnectionFactory must run again before a new connection can be
        // made.
        factory = null
    }

    /** Only the first error is reported. */
    private fun reportError(error: String) {
        App.log("PeerConnectionClient", "Peer connection error: $error")
        // For example, a DTLS failure that follows a setSDP error is logged but not passed on.
        if (!isError) {
            isError = true
            events.onError(error)
        }
    }

    private val connectionObserver = object : PeerConnection.Observer {
        // Local candidates go straight out; this side never queues them.
        override fun onIceCandidate(candidate: IceCandidate) {
            events.onIceCandidate(candidate)
        }

        override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState) {
            App.log("PeerConnectionClient", "ICE connection state: $newState")
            events.onIceStateChanged()
        }

        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
            App.log("PeerConnectionClient", "Peer connection state: $newState")
            // CONNECTED and DISCONNECTED become events, FAILED is reported as an error, and every
            // other state is only logged.
            when (newState) {
                PeerConnection.PeerConnectionState.CONNECTED -> events.onDtlsConnected()
                PeerConnection.PeerConnectionState.DISCONNECTED -> events.onDtlsDisconnected()
                PeerConnection.PeerConnectionState.FAILED -> reportError("DTLS connection failed.")
                else -> {}
            }
        }

        override fun onAddStream(stream: MediaStream) {
            // Only a stream with exactly one video track is shown; with none or several, nothing
            // goes to remoteSink.
            if (stream.videoTracks.size == 1) {
                stream.videoTracks[0].apply {
                    setEnabled(true)
                    remoteSink?.let { addSink(it) }
                }
            }
        }

        override fun onRenegotiationNeeded() {
            events.onRenegotiationNeeded()
        }
    }

    /** Applies the created offer or answer locally, then hands it to the events. */
    private val localSdpObserver = object : SdpObserver {
        override fun onCreateSuccess(sdp: SessionDescription) {
            // Kept here because onSetSuccess receives no description, so it can pass this one on.
            localSdp = sdp
            // The same observer is passed back in, so its onSetSuccess fires once the local
            // description is applied.
            peerConnection?.setLocalDescription(this, sdp)
        }

        override fun onSetSuccess() {
            events.onLocalDescription(localSdp)
        }

        override fun onCreateFailure(error: String) {
            reportError("createSDP error: $error")
        }

        override fun onSetFailure(error: String) {
            reportError("setSDP error: $error")
        }
    }

    private val remoteSdpObserver = object : SdpObserver {
        override fun onCreateSuccess(sdp: SessionDescription) {}

        override fun onSetSuccess() {
            // From here on, addRemoteIceCandidate adds candidates directly, because
            // remoteDescription is no longer null.
            drainRemoteCandidates()
        }

        override fun onCreateFailure(error: String) {
            reportError("createSDP error: $error")
        }

        override fun onSetFailure(error: String) {
            reportError("setSDP error: $error")
        }
    }
}
