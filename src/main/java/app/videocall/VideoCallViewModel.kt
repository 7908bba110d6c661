/*
 * Runs a one-to-one WebRTC video call: it holds the LiveData the screen observes and acts as the
 * PeerConnectionClient's event listener. On the caller side, placeCall asks the backend to start
 * the call and then keeps resending the call request over CallSignaling until sendOffer stops the
 * loop. sendOffer then creates an offer, and onLocalDescription carries the resulting SDP to the
 * peer. On the callee side, handleIncomingOffer applies the remote offer and creates an answer.
 * Once onDtlsConnected fires, the call time starts and a duration ticker runs on uiHandler, which
 * hangUp or onDtlsDisconnected cancels. initPeerConnectionFactory and setSignaling must run first,
 * because calls made through a null client or null signaling do nothing.
 */
package app.videocall

import android.os.Handler
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import profile.api.ApiErrorLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import message.CallSignaling
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ActionBI
import mobi.zalmerix.smax.smackx.smaxjingle.VideoCallContentDescriptionChild
import org.jivesoftware.smackx.jingle.element.Jingle
import org.jivesoftware.smackx.jingle.element.JingleContent
import org.jxmpp.jid.FullJid
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.EglBase
import org.webrtc.IceCandidate
import org.webrtc.Logging
import org.webrtc.PeerConnectionFactory
import org.webrtc.SessionDescription
import org.webrtc.VideoCapturer
import org.webrtc.VideoSink
import rtc.PeerConnectionClient
import app.safety.DimensionUtils
import app.safety.SingleLiveEvent
import viewmodel.BaseViewModel
import java.util.UUID

class VideoCallViewModel(val app: App) : BaseViewModel(app), PeerConnectionClient.Events {
	val errorEvent = SingleLiveEvent<Exception>()

	/**
	 * Any coroutine launched with this handler has its failure logged and republished to observers
	 * through errorEvent.
	 */
	private val exceptionHandler = CoroutineExceptionHandler { _, e ->
		App.logException(e)
		errorEvent.postValue(e as Exception)
	}

	val dtlsConnected = MutableLiveData(false)
	val disconnectEvent = SingleLiveEvent<Boolean>()
	val errorMessage = SingleLiveEvent<String>()
	/**
	 * onError sets this, so only the first error reaches errorMessage, and onCallConnected ignores
	 * a connection that arrives after an error.
	 */
	private var isClosed: Boolean = false
	var isCaller: Boolean = false
	val cameraErrorEvent = SingleLiveEvent<String>()
	var remoteJid: FullJid? = null

	val isCallPending = MutableLiveData(false)
	val loudspeakerOn = MutableLiveData(true)
	val localVideoOn = MutableLiveData(true)

	private var signaling: CallSignaling? = null
	var uiHandler: Handler? = null
		private set

	var profileId = ""
	val username = MutableLiveData<String>()
	val avatarUrl = MutableLiveData<String>()
	val statusText = MutableLiveData<String>()
	var remoteName = ""

	val callUiState = MutableLiveData<String>()
	val audioEnabled = MutableLiveData(true)
	val videoEnabled = MutableLiveData(true)
	val remoteVideoEnabled = MutableLiveData(true)
	/**
	 * Holds the caller's local candidates gathered before the answer arrives. onIceCandidate and
	 * handleRemoteAnswer lock this list when reading or changing it and answerHandled, so a
	 * candidate is either buffered and later flushed or sent directly.
	 */
	private val pendingIceCandidates = arrayListOf<IceCandidate>()
	private var answerHandled = false
	/**
	 * Set in milliseconds when DTLS connects. It stays zero until then, and sendCallEnd uses that
	 * to skip reporting a call that never started.
	 */
	var callStartTime: Long = 0

	var peerConnectionClient: PeerConnectionClient? = null
		private set
	private var remoteSessionId: String? = null

	/**
	 * createPeerConnection reads videoCallEnabled from this config to decide whether to open a
	 * camera.
	 */
	private var peerConfig = PeerConnectionClient.PeerConnectionConfig(true, false, false, 720, 1024, 30, 1700, "VP8", true, false, 32, "opus", false, false, false, false, false, false, false)

	// Sends the call request again and reschedules itself while the call is pending
	private var initiateRunnable = Runnable {
		// The request goes out only while signaling reports connected, but the retry is scheduled
		// either way, so a dropped link just waits for the next 600 ms attempt.
		signaling?.let { if (it.isConnected()) signaling?.sendCallRequest(remoteJid) }
		initiateVideoCall(600)
	}

	private val durationRunnable = Runnable {
		// Integer division drops the milliseconds, so 65 400 ms elapsed is formatted from 65
		// seconds; the runnable then re-posts itself every 200 ms until removed.
		statusText.postValue(DimensionUtils.formatDuration((System.currentTimeMillis() - callStartTime) / 1000, true))
		scheduleDurationUpdate()
	}

	/**
	 * Needs uiHandler to be set first; placeCall sets it before this can run. If the call
	 * is no longer pending, the resend loop stops here.
	 */
	private fun initiateVideoCall(delay: Long) {
		// placeCall starts the loop with a delay of 0 and the runnable continues it with 600.
		if (isCallPending.value == true) uiHandler!!.postDelayed(initiateRunnable, delay)
		else App.log("VideoCallActivity", "call not pending in initiateVideoCall")
	}

	fun setSignaling(signaling: CallSignaling?) {
		this.signaling = signaling
	}

	private fun sendCallAnswer(callAccepted: Boolean) {
		// Each analytics event is sent on the IO dispatcher, and network failures go to
		// exceptionHandler rather than crashing.
		viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
			val b = ActionBI()
			b.action = ActionBI.VIDEO_CALL_ANSWER
			b.device = App.getDevice(app)
			b.profileId = profileId
			b.accepted = callAccepted
			App.profileSelf!!.id.let { affinityRepository.api.sendActionWithProfile(it, b) }
		}
	}

	private fun sendCallInitiate(callBackButton: Boolean) {
		viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
			val b = ActionBI()
			b.action = ActionBI.VIDEO_CALL_INITIATE
			b.device = App.getDevice(app)
			b.profileId = profileId
			b.callBackButton = callBackButton
			App.profileSelf!!.id.let { affinityRepository.api.sendActionWithProfile(it, b) }
		}
	}

	private fun sendCallStart() {
		viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
			val b = ActionBI()
			b.action = ActionBI.VIDEO_CALL_START
			b.device = App.getDevice(app)
			b.profileId = profileId
			b.initiator = isCaller
			App.profileSelf!!.id.let { affinityRepository.api.sendActionWithProfile(it, b) }
		}
	}

	fun sendCallEnd() {
		// A zero start time means DTLS never connected, so no end event is sent.
		if (callStartTime == 0L) return
		// GlobalScope is not cancelled together with viewModelScope, so this report can still run
		// after the view model is cleared.
		GlobalScope.launch(Dispatchers.IO + exceptionHandler) {
			val b = ActionBI()
			b.action = ActionBI.VIDEO_CALL_END
			b.device = App.getDevice(app)
			b.profileId = profileId
			b.initiator = isCaller
			// For example, 90 750 ms elapsed is reported as a duration of 90.
			b.duration = ((System.currentTimeMillis() - callStartTime) / 1000).toInt()
			App.profileSelf!!.id.let { affinityRepository.api.sendActionWithProfile(it, b) }
		}
	}

	private fun onCallConnected() {
		App.log("VideoCallActivity", "Call connected")
		if (isClosed) {
			App.log("VideoCallActivity", "Call is connected in closed or error state")
			return
		}
		scheduleDurationUpdate()

		localVideoOn.postValue(false)
		// The peer learns about disabled video only through session info, so video turned off
		// before the connection is announced here once the call connects.
		if (videoEnabled.value == false) signaling?.sendSessionInfo(remoteJid, "video-disabled")
	}

	private fun scheduleDurationUpdate() {
		uiHandler?.postDelayed(durationRunnable, 200)
	}

	/**
	 * Two passes are made: the first looks only at front-facing devices and the second at the
	 * rest. A device whose createCapturer returns null is skipped, and null is returned when no
	 * device gives a capturer.
	 */
	private fun findCapturer(enumerator: CameraEnumerator): VideoCapturer? {
		val deviceNames = enumerator.deviceNames

		// First, try to find front facing camera
		Logging.d("VideoCallActivity", "Looking for front facing cameras.")
		for (deviceName in deviceNames) {
			if (enumerator.isFrontFacing(deviceName)) {
				Logging.d("VideoCallActivity", "Creating front facing camera capturer.")
				val videoCapturer = enumerator.createCapturer(deviceName, null)
				if (videoCapturer != null)
					return videoCapturer
			}
		}

		// Front facing camera not found, try something else
		Logging.d("VideoCallActivity", "Looking for other cameras.")
		for (deviceName in deviceNames) {
			if (!enumerator.isFrontFacing(deviceName)) {
				Logging.d("VideoCallActivity", "Creating other camera capturer.")
				val videoCapturer = enumerator.createCapturer(deviceName, null)
				if (videoCapturer != null)
					return videoCapturer
			}
		}
		return null
	}

	private fun createCamera2Capturer(): VideoCapturer? {
		Logging.d("VideoCallActivity", "Creating capturer using camera2 API.")
		val videoCapturer = findCapturer(Camera2Enumerator(app))
		if (videoCapturer == null) {
			// This uses value rather than postValue, so the call chain through
			// createPeerConnection has to run on the main thread.
			cameraErrorEvent.value = "Failed to open camera"
		}
		return videoCapturer
	}

	fun notifyDisconnect() {
		disconnectEvent.postValue(true)
	}

	override fun onDtlsConnected() {
		// Hopping to Main lets dtlsConnected be set directly and records callStartTime before
		// onCallConnected starts the ticker that reads it.
		viewModelScope.launch(Dispatchers.Main) {
			App.log("VideoCallActivity", "DTLS connected")
			isCallPending.postValue(false)
			callStartTime = System.currentTimeMillis()
			dtlsConnected.value = true
			onCallConnected()
			sendCallStart()
		}
	}

	override fun onLocalDescription(desc: SessionDescription?) {
		// The caller's offer carries the session id that sendOffer created, so that id must be set
		// before the local description arrives.
		if (isCaller) signaling?.sendOffer(remoteJid, remoteSessionId!!, desc)
		else signaling?.sendAnswer(remoteJid, desc)
	}

	override fun onIceStateChanged() {
	}

	fun loadRemoteProfile() {
		viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
			val response = affinityRepository.api.getProfile(App.profileSelf!!.id, profileId)
			// A failed response or an empty body goes to ApiErrorLogger instead of updating the
			// profile fields.
			if (response.isSuccessful && response.body() != null) {
				username.postValue(response.body()!!.username)
				avatarUrl.postValue(response.body()!!.avatar!!.url)
			} else ApiErrorLogger.handleError(response)
		}
	}

	fun handleRemoteAnswer(data: Jingle) {
		// The SDP type and text come from the first description child of the first content.
		val description = (data.contents[0] as JingleContent).description.jingleContentDescriptionChildren[0] as VideoCallContentDescriptionChild

		peerConnectionClient?.setRemoteDescription(SessionDescription(description.type, description.description))
		// For the caller, setting answerHandled under the lock makes later candidates bypass the
		// buffer, and the ones buffered so far are sent now that the peer has a remote
		// description.
		if (isCaller) {
			synchronized(pendingIceCandidates) {
				answerHandled = true
				for (pendingIceCandidate in pendingIceCandidates) {
					signaling?.sendIceCandidate(remoteJid, pendingIceCandidate)
				}
			}
		} else {
			App.log("VideoCallActivity", "Creating ANSWER...")
			// Create answer. Answer SDP will be sent to offering client in
			// PeerConnectionClient.Events.onLocalDescription event.
			peerConnectionClient?.createAnswer()
		}
	}

	override fun onRenegotiationNeeded() {
	}

	fun handleIncomingOffer(jingle: Jingle) {
		App.log("VideoCallActivity", "Received Offer")
		// An offer that arrives without connected signaling is ignored, and nothing is applied.
		if (signaling == null || signaling?.isConnected() != true) {
			return
		}
		remoteJid = jingle.initiator
		// The offer's sid becomes the filter that addRemoteIceCandidate applies to incoming
		// candidates.
		remoteSessionId = jingle.getSid()

		val offer = (jingle.contents[0] as JingleContent).description.jingleContentDescriptionChildren[0] as VideoCallContentDescriptionChild
		peerConnectionClient?.setRemoteDescription(SessionDescription(SessionDescription.Type.OFFER, offer.description))

		// Create answer. Answer SDP will be sent to offering client in
		// PeerConnectionClient.Events.onLocalDescription event.
		peerConnectionClient?.createAnswer()

		// Candidates that signaling stored for this session before the offer arrived are applied
		// only after the remote description is set.
		var candidates = signaling!!.getPendingCandidates(remoteSessionId!!)
		for (cand in candidates) {
			peerConnectionClient?.addRemoteIceCandidate(cand)
		}
	}

	override fun onDataChannelEvent() {

	}

	override fun onError(error: String?) {
		if (!isClosed) {
			isClosed = true
			errorMessage.postValue(error!!)
		}
	}

	override fun onDtlsDisconnected() {
		viewModelScope.launch(Dispatchers.Main) {
			// Stops the duration ticker so the status text freezes at the last duration.
			uiHandler?.removeCallbacks(durationRunnable)
			App.log("VideoCallActivity", "DTLS disconnected")
			dtlsConnected.value = false
			disconnectEvent.postValue(true)
		}
	}

	/**
	 * Callee path: it reports acceptance, stores the handler the duration ticker needs, and then
	 * tells the caller over signaling.
	 */
	fun answerCall(uiThreadHandler: Handler) {
		sendCallAnswer(true)
		uiHandler = uiThreadHandler
		statusText.value = app.getString(R.string.establishing_video_call)
		signaling?.acceptCall(remoteJid)
	}

	fun setRemoteSessionId(remoteSessionId: String?) {
		this.remoteSessionId = remoteSessionId
	}

	fun switchCamera() {
		peerConnectionClient?.switchCamera()
	}

	override fun onIceCandidate(candidate: IceCandidate?) {
		synchronized(pendingIceCandidates) {
			// Only a caller that is still pending and has no answer yet buffers candidates. The
			// callee never sets isCallPending, so its candidates are sent at once. A null
			// candidate is dropped while buffering.
			if (isCallPending.value!! && !answerHandled) {
				if (candidate != null) pendingIceCandidates.add(candidate)
			} else signaling?.sendIceCandidate(remoteJid, candidate!!)
		}
	}

	override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {
	}

	fun toggleVideo() {
		videoEnabled.value = !videoEnabled.value!!
		peerConnectionClient?.setVideoEnabled(videoEnabled.value!!)
		if (videoEnabled.value!!) signaling?.sendSessionInfo(remoteJid, "video-enabled")
		else signaling?.sendSessionInfo(remoteJid, "video-disabled")
	}

	fun toggleLoudspeaker() {
		loudspeakerOn.value = !loudspeakerOn.value!!
	}

	fun addRemoteIceCandidate(sessionId: String?, candidate: IceCandidate?) {
		// Candidates are applied only when their session id equals remoteSessionId; all others are
		// discarded.
		if (sessionId == remoteSessionId) {
			App.log("VideoCallActivity", "addRemoteIceCandidate $candidate")
			peerConnectionClient?.addRemoteIceCandidate(candidate)
		}
	}

	fun toggleAudio() {
		audioEnabled.value = !audioEnabled.value!!
		peerConnectionClient?.setAudioEnabled(audioEnabled.value!!)
	}

	fun placeCall(uiThreadHandler: Handler, callAccepted: Boolean) {
		statusText.value = app.getString(R.string.video_call_pending)
		uiHandler = uiThreadHandler
		isCallPending.value = true
		// callAccepted is reported as the callBackButton flag of the initiate event.
		sendCallInitiate(callAccepted)
		viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
			val response = affinityRepository.api.startVideoCall(App.profileSelf!!.id, profileId)
			if (response.isSuccessful && response.body() != null) {
				// Called from the IO dispatcher; the retry loop itself runs on uiHandler.
				initiateVideoCall(0)
			} else {
				isCallPending.postValue(false)
				ApiErrorLogger.handleError(response)
			}
		}
	}

	fun hangUp() {
		uiHandler?.removeCallbacks(durationRunnable)
		uiHandler?.removeCallbacks(initiateRunnable)
		// A cancel goes to the peer only while the call is still pending, that is, before DTLS
		// connected.
		if (isCallPending.value!!) signaling?.cancelCall(remoteJid!!)
	}

	fun createPeerConnection(localProxyVideoSink: VideoSink, remoteProxyRenderer: VideoSink) {
		App.log("VideoCallActivity", "Creating peer connection")

		// When the camera cannot be opened, the capturer is null and cameraErrorEvent has already
		// been raised.
		val videoCapturer: VideoCapturer? = if (peerConfig.videoCallEnabled) createCamera2Capturer() else null
		peerConnectionClient?.createPeerConnection(localProxyVideoSink, remoteProxyRenderer, videoCapturer, App.profileSelf!!.turnsServers!!.iceServers)

		for (iceServer in App.profileSelf!!.turnsServers!!.iceServers) {
			App.log("VideoCallActivity", "iceServer: ${iceServer.hostname} ${iceServer.username}")
		}
	}

	fun initPeerConnectionFactory(rootEglBase: EglBase) {
		// The client must exist before createPeerConnection, sendOffer, or the toggle methods take
		// effect, since those calls go through a nullable reference.
		peerConnectionClient = PeerConnectionClient(app, rootEglBase, peerConfig, this)
		peerConnectionClient!!.createPeerConnectionFactory(PeerConnectionFactory.Options())
	}

	fun sendOffer() {
		// Stops the request-resend loop. isCaller set below makes onLocalDescription send an
		// offer, and the new random UUID becomes the session id for the offer and candidate
		// filtering.
		uiHandler?.removeCallbacks(initiateRunnable)
		viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
			isCaller = true
			App.log("VideoCallActivity", "Creating OFFER...")
			setRemoteSessionId(UUID.randomUUID().toString())
			peerConnectionClient?.createOffer()
		}
	}
}
