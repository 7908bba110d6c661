/*
 * Runs a one-to-one chat screen. It holds the peer profile and the chat's paid, blocked and
 * certification state, decides whether each kind of message may go out, and hands outgoing
 * messages to the chat signaling object. The view observes its LiveData fields and one-shot
 * events, which carry dialogs, intents, toasts and errors back to the screen. initChat must run
 * first: it sets the profile and creates the Handler that background threads and the recording
 * timers post to. loadChatState and refreshChatStatus then fill in the paid flags, peer status and
 * newChatAllowed, which canSendMessage waits for before it allows anything. Network and database
 * work runs on IO coroutines or plain threads, and results return through postValue or the
 * handler.
 */
package mobi.zalmerix.smax.ui.chat

import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.media.MediaMetadataRetriever
import android.media.MediaRecorder
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import profile.api.AppConfig
import profile.api.ApiErrorLogger
import viewmodel.BaseViewModel
import app.videocall.AvailabilityDialog
import app.videocall.CallBackDialog
import app.videocall.VideoCallRefusedDialog
import app.videocall.VideoCallRulesDialog
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import app.dialog.ConfirmDialog
import app.dialog.ImagePreviewDialog
import app.dialog.ListDialog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import message.AudioMessage
import message.CallSignaling
import message.ChatMessage
import message.ChatMessageSticker
import message.ChatMessageVideo
import message.GeoMessage
import message.ImageMessage
import message.PrivateAccessMessage
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.CreditsConsume
import mobi.zalmerix.smax.entity.OtherProfileChatStatus
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.entity.ProfileBase
import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.certification.CertificationActivity
import mobi.zalmerix.smax.ui.premium.PremiumActivity
import mobi.zalmerix.smax.ui.profile.ProfileActivity
import mobi.zalmerix.smax.ui.reportabuse.ReportAbuseActivity
import mobi.zalmerix.smax.ui.videocall.VideoCallActivity
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import org.greenrobot.eventbus.EventBus
import org.jxmpp.jid.Jid
import utils.BadWordsFilter
import app.safety.DimensionUtils
import app.safety.SingleLiveEvent
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Open so a subclass can override sendMessage. app supplies strings, resources and file
 * directories; chat sends messages and displayed acks and handles blocking.
 */
open class ChatViewModel(
	val app: App,
	val chat: CallSignaling
) : BaseViewModel(app) {
	/**
	 * Null until refreshChatStatus or setNewChatAllowed sets it. While it is null, canSendMessage
	 * refuses with the "wait while chat loading" error. onMessageReceived forces it to true.
	 */
	private var newChatAllowed: Boolean? = null
	/**
	 * The peer. initChat sets it, and refreshChatStatus and loadPortfolio replace it. Most methods
	 * dereference it with !!, so initChat has to run before them.
	 */
	var profile: Profile? = null
	/**
	 * Created in initChat. Worker threads post UI follow-ups to it, and the recording runnables
	 * reschedule themselves on it. Before initChat it is null, and every handler?. call silently
	 * does nothing.
	 */
	var handler: Handler? = null
		private set
	/**
	 * True once this chat's credit counts as paid on this device. payForChat charges a credit only
	 * while it is false, and canSendMessage skips the no-credits dialog while it is true.
	 */
	private var mChatPaidLocal = false
	/**
	 * Becomes true once the peer has sent a message, either from the repository in loadChatState
	 * or from onMessageReceived. It lifts the five-message limit, picture and video limits, and
	 * the video-call answer requirement.
	 */
	var mChatPaid = false
	private var mProfileDeleted = false
	/**
	 * Last status from refreshChatStatus. Its acceptVideoCall, deviceType and likedMe fields feed
	 * the video-call checks and isLikedMe.
	 */
	private var mChatStatus: OtherProfileChatStatus? = null
	/**
	 * Set by refreshChatStatus or a push. isVideoCallAllowed returns false while it is null.
	 */
	var mDeviceType: String? = null
	/**
	 * When true, the next successful refreshChatStatus clears it and runs loadPrivatePictures.
	 */
	var askPrivatePicturesOnLoad = false
	/**
	 * Set by startVideoCallFromPush. The next successful refreshChatStatus clears it and starts a
	 * call-back.
	 */
	private var callBackOnLoad = false
	/**
	 * Inspiration question picked in the dialog. onSendClick answers it only while the typed text
	 * still equals that question exactly.
	 */
	private var pendingQuestionId: String? = null
	/**
	 * Whether the peer is on the local video-call list. While false, startVideoCall shows the
	 * availability dialog before anything else can proceed.
	 */
	private var isFollowed = false
	private var mediaRecorder: MediaRecorder? = null
	private var recordingFile: File? = null
	/**
	 * Counts timerRunnable ticks, one per second; startRecording resets it to 0.
	 */
	private var recordingSeconds = 0
	/**
	 * The adapter whose count serves as the message count for the send limits.
	 */
	private var messageList: ChatAdapter? = null
	/**
	 * A location waiting for the chat state to load. loadChatState sends it once on the handler
	 * and then clears it.
	 */
	var location: Location? = null

	/**
	 * One-shot requests to the view: open the gallery, camera, location picker or album, ask for
	 * audio permission, or refresh the list.
	 */
	val openGalleryEvent = SingleLiveEvent<Boolean>()
	val takePictureEvent = SingleLiveEvent<Boolean>()
	val locationEvent = SingleLiveEvent<Boolean>()
	val openAlbumEvent = SingleLiveEvent<Boolean>()
	val profileUpdatedEvent = SingleLiveEvent<Boolean>()
	val profileLoadedEvent = SingleLiveEvent<Boolean>()
	val audioPermissionEvent = SingleLiveEvent<Boolean>()

	/**
	 * Used by coroutines that show a spinner or progress text. Any thrown error is logged and both
	 * are cleared, so the screen is not left waiting.
	 */
	private val errorHandler = CoroutineExceptionHandler { _, throwable ->
		App.logException(throwable)
		loading.postValue(false)
		progressMessage.postValue(null)
	}
	/**
	 * Only logs. Used for background work with no visible progress, such as consuming credits or
	 * the contest call.
	 */
	private val loadingErrorHandler = CoroutineExceptionHandler { _, throwable ->
		App.logException(throwable)
	}

	val dialogEvent = SingleLiveEvent<Any>()
	val navigationEvent = SingleLiveEvent<Intent>()
	val chatDeletedEvent = SingleLiveEvent<Boolean>()
	val videoCallIntentEvent = SingleLiveEvent<Intent>()
	var errorEvent = SingleLiveEvent<String>()
		private set
	val toastEvent = SingleLiveEvent<String>()
	/**
	 * A null value hides the progress message.
	 */
	val progressMessage = MutableLiveData<String?>()
	val expanded = MutableLiveData<Boolean>(false)
	val videoCallAllowed = MutableLiveData<Boolean>(false)
	val username = MutableLiveData<String>("")
	val messageText = MutableLiveData<String>("")
	val onlineFlag = MutableLiveData<Boolean>(false)
	val onlineNotReachable = MutableLiveData<Boolean>(false)
	val recording = MutableLiveData<Boolean>(false)
	val inputMode = MutableLiveData<Boolean>(false)
	/**
	 * Derived from recording and inputMode through combine. canRecord needs both to be true;
	 * canSendText needs recording true and inputMode not true.
	 */
	val canRecord = (recording as LiveData<Any>).combine(inputMode as LiveData<Any>) { rec, inp -> rec == true && inp == true }
	val canSendText = (recording as LiveData<Any>).combine(inputMode as LiveData<Any>) { rec, inp -> rec == true && inp != true }
	val inputEnabled = MutableLiveData<Boolean>(true)
	val sendVisible = MutableLiveData<Boolean>(false)
	val recordVisible = MutableLiveData<Boolean>(true)
	val sendEnabled = MutableLiveData<Boolean>(false)
	val askPrivateEvent = SingleLiveEvent<Boolean>()
	val hintVisible = MutableLiveData<Boolean>(true)
	val blockedVisible = MutableLiveData<Boolean>(false)
	val blockButtonText = MutableLiveData<String>("")
	val showPictureTip = MutableLiveData<Boolean>(false)
	val timerText = MutableLiveData<String>("00:00")
	/**
	 * Flipped every 200 ms by pollRunnable while recording; reset to false when recording ends.
	 */
	val recordingToggle = MutableLiveData<Boolean>(false)
	/**
	 * Maps an inspiration question id to its text, for the current language.
	 */
	val inspirationMap = MutableLiveData<HashMap<String, String>>()
	/**
	 * Starts true. loadChatState, refreshChatStatus, loadPortfolio and onChatLoaded clear it.
	 */
	val loading = MutableLiveData<Boolean>(true)
	val loadingMore = MutableLiveData<Boolean>(false)
	fun setLoadingMore(value: Boolean) = loadingMore.postValue(value)
	val exceptionEvent = SingleLiveEvent<Exception>()
	val certificationEvent = SingleLiveEvent<Boolean>()
	val subscriptionEvent = SingleLiveEvent<Boolean>()

	/**
	 * While recording is true, it adds one second, posts mm:ss and reschedules itself one second
	 * later. For example, 75 seconds shows 01:15. Once recording is false it stops rescheduling.
	 */
	private val timerRunnable: Runnable = object : Runnable {
		override fun run() {
			if (recording.value!!) {
				recordingSeconds++
				val minutes = Math.floor((recordingSeconds / 60).toDouble()).toInt()
				val seconds = recordingSeconds % 60
				timerText.postValue(String.format("%02d:%02d", minutes, seconds))
				handler?.postDelayed(this, 1000L)
			}
		}
	}
	/**
	 * While recording, it flips recordingToggle and reschedules itself every 200 ms. After
	 * recording ends it resets the toggle to false and stops.
	 */
	private val pollRunnable: Runnable = object : Runnable {
		override fun run() {
			if (recording.value!!) {
				recordingToggle.setValue(!recordingToggle.value!!)
				handler?.postDelayed(this, 200L)
			} else recordingToggle.postValue(false)
		}
	}

	/**
	 * Confirming opens CertificationActivity; the second button only dismisses the dialog.
	 */
	private fun showCertificationNeeded(message: String) {
		dialogEvent.postValue(
			ConfirmDialog.newInstance(
				message,
				app.getString(R.string.ok),
				app.getString(R.string.later),
				DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
					navigationEvent.postValue(
						Intent(
							app,
							CertificationActivity::class.java
						)
					)
				}, DialogInterface.OnClickListener { dialog: DialogInterface, _: Int -> dialog.dismiss() }, true
			)
		)
	}

	/**
	 * loading stays on after a successful call until onBlockListChanged sees the change for this
	 * peer. Only a thrown error clears it here, with an unreachable-server toast.
	 */
	private fun blockProfile() {
		loading.postValue(true)
		try {
			chat.blockJid(profile!!.id, affinityRepository)
		} catch (e: Exception) {
			App.logException(e)
			loading.postValue(false)
			toastEvent.postValue(app.getString(R.string.error_server_chat_unreachable))
		}
	}

	/**
	 * Returns true only when all of these hold: the device type is known; the own profile has
	 * credit counters and is certified; the peer is not blocked; the status accepts calls; the
	 * adapter holds at least one message; and the peer has answered. A failed test returns false
	 * right away.
	 */
	private fun isVideoCallAllowed(): Boolean {
		if (mDeviceType != null) {
			val self = App.profileSelf
			if (self != null && self.creditsCounters != null) {
				if (!self.isCertified) return false
				if (CallSignaling.isBlocked(profile!!.id)) return false
				if (mChatStatus?.acceptVideoCall != true) return false
				val adapter = messageList
				if (adapter != null && adapter.count != 0) {
					if (!mChatPaid) return false
					// Refreshes isFollowed from the repository on a separate thread. The method
					// returns without waiting, and startVideoCall reads the value later.
					Thread {
						isFollowed = repository.hasVideoCall(profile!!.id)
					}.start()
					return true
				}
			}
		}
		return false
	}

	/**
	 * Uses setValue, so it must run on the main thread. canSendMessage calls it when an
	 * uncertified user may not start new chats.
	 */
	private fun certificateProfileDialog() {
		dialogEvent.setValue(
			ConfirmDialog.newInstance(
				app.getString(R.string.certificate_your_profile),
				app.getString(R.string.s_accept_only_messages_from_certified, profile!!.username),
				app.getString(R.string.now),
				app.getString(R.string.later),
				DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
					navigationEvent.setValue(
						Intent(
							app,
							CertificationActivity::class.java
						)
					)
				},
				null,
				true
			)
		)
	}

	/**
	 * Deletes the local messages, then the chat record, on IO. It then clears the progress text,
	 * posts EmptyEvent on the EventBus and tells the view the chat is gone. A failure goes to
	 * errorHandler, which also clears the progress.
	 */
	private fun deleteMessages() {
		progressMessage.setValue(app.getString(R.string.delete_msg_progress))
		viewModelScope.launch(Dispatchers.IO + errorHandler) {
			repository.deleteMessagesWith(profile!!.id)
			repository.deleteChat(profile!!.id)
			progressMessage.postValue(null)
			EventBus.getDefault().post(MainActivity.EmptyEvent())
			chatDeletedEvent.postValue(true)
		}
	}

	/**
	 * Returns 0 when no adapter has been set yet.
	 */
	fun getMessageCount(): Int {
		return messageList?.count ?: 0
	}

	/**
	 * The item order fixes the index: 0 is the gallery, 1 is the album.
	 */
	private fun showPictureChoice() {
		val items: Array<String> = arrayOf(
			app.getString(R.string.choose_from_gallery),
			app.getString(R.string.choose_from_smax_album)
		)

		val dialog: ListDialog =
			ListDialog.newInstance(
				app.getString(R.string.send_a_picture),
				items,
				DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
					when (which) {
						// Both choices dismiss the dialog after posting their event.
						0 -> openGalleryEvent.postValue(true)

						1 -> openAlbumEvent.postValue(true)
					}
					dialog.dismiss()
				})

		dialogEvent.setValue(dialog)
	}

	/**
	 * Mirrors blockProfile: the loading state is cleared by onBlockListChanged, or here only on a
	 * thrown error.
	 */
	private fun unblockProfile() {
		loading.postValue(true)
		try {
			chat.unblockJid(profile!!.id, affinityRepository)
		} catch (e: Exception) {
			App.logException(e)
			loading.postValue(false)
			toastEvent.postValue(app.getString(R.string.error_server_chat_unreachable))
		}
	}

	/**
	 * Uses postValue, so it can be called from refreshChatStatus's IO coroutine and from message
	 * callbacks.
	 */
	private fun updateVideoCallAllowed() {
		videoCallAllowed.postValue(isVideoCallAllowed())
	}

	/**
	 * Reads the duration metadata in milliseconds and returns whole seconds. For example, 12500 ms
	 * gives 12.
	 */
	private fun readAudioDuration(file: File): Long {
		val retriever = MediaMetadataRetriever()
		retriever.setDataSource(file.absolutePath)
		val duration =
			retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
		return duration!!.toLong() / 1000L
	}

	/**
	 * Returns false until refreshChatStatus has stored a status.
	 */
	fun isLikedMe(): Boolean {
		val status = mChatStatus
		return status?.likedMe ?: false
	}

	/**
	 * Recording mode shows the send button and disables text input; false reverses both.
	 */
	fun showRecordingMode(recordingMode: Boolean) {
		inputMode.postValue(recordingMode)
		sendVisible.postValue(recordingMode)
		inputEnabled.postValue(!recordingMode)
	}

	fun updateBlockButtonText() {
		if (CallSignaling.isBlocked(profile!!.id)) {
			blockButtonText.postValue(app.getString(R.string.unblock))
		} else {
			blockButtonText.postValue(app.getString(R.string.block))
		}
	}

	fun setChatPaidLocal(paid: Boolean) {
		mChatPaidLocal = paid
	}

	fun setNewChatAllowed(allowed: Boolean?) {
		newChatAllowed = allowed
	}

	/**
	 * Stops early with an error if the peer has no private photos or videos, or if canSendMessage
	 * refuses. Otherwise a thread reads whether the peer has answered, plus the local ask counter
	 * and last-ask time. The handler then checks two limits: fewer than
	 * ask_private_picture_max_retry asks (default 5), and at least
	 * ask_private_picture_delay_between_each ms (default 86400000) since the last ask. Within the
	 * limits, an answered peer gets the request at once; otherwise askPrivateEvent lets the view
	 * confirm first.
	 */
	fun loadPrivatePictures() {
		if (profile!!.porfolioCounts.photo.`private` + profile!!.porfolioCounts.video.`private` == 0) {
			errorEvent.postValue(
				String.format(
					app.getString(R.string.s_has_no_private_medias),
					profile!!.username
				)
			)
			return
		}
		if (!canSendMessage(getMessageCount())) return

		Thread(Runnable {
			val picturesAllowed =
				repository.isAnsweredByUser(profile!!.id)
			val quantity: Int
			val lastTs: Long
			val c = repository.getAskPrivatePictureAuth(profile!!.id)
			// No stored row means no earlier ask. The counter and timestamp are both 0, so the
			// delay test passes.
			if (c.count == 0) {
				lastTs = 0L
				quantity = 0
			} else {
				c.moveToFirst()
				quantity = c.getInt(c.getColumnIndex("quantity"))
				lastTs = c.getLong(c.getColumnIndex("last_timestamp"))
			}
			c.close()
			handler?.post {
				// With the defaults, quantity 2 and a last ask 25 hours ago pass both tests.
				// Quantity 5 fails the retry cap however old the last ask is.
				if (quantity < prefs.getInt("ask_private_picture_max_retry", 5) &&
					System.currentTimeMillis() - lastTs >= prefs.getLong(
						"ask_private_picture_delay_between_each", 86400000L
					)
				) {
					if (picturesAllowed) {
						askPrivatePictureAccess(profile!!)
					} else {
						askPrivateEvent.postValue(true)
					}
				} else {
					errorEvent.postValue(
						String.format(
							app.getString(R.string.too_much_ask_for_private_access),
							profile!!.username
						)
					)
				}
			}
		}).start()
	}

	fun setChatStatus(status: OtherProfileChatStatus?) {
		mChatStatus = status
	}

	/**
	 * Sends the ASK event, then bumps the local counter that loadPrivatePictures checks against
	 * its limits.
	 */
	protected fun askPrivatePictureAccess(profile: ProfileBase) {
		val message = PrivateAccessMessage(
			profile.id,
			isLikedMe(),
			App.profileSelf,
			mChatPaid
		)
		message.text = app.getString(R.string.chat_message_ask_private_picture_access)
		message.event = PrivateAccessMessage.EVENT_ASK
		sendMessage(message)

		// MAJ de la base locale pour conserver un compteur
		Thread { repository.upsertAskPrivatePictureAuth(profile.id) }
			.start()
	}

	/**
	 * Authorizes on the server first. Only a successful response sends the GRANT message to the
	 * peer. loading is cleared before the response is checked.
	 */
	fun grantPrivatePictureAccess() {
		loading.postValue(true)
		viewModelScope.launch(Dispatchers.IO + errorHandler) {
			val response = affinityRepository.api
				.authorizePortfolioPhoto(App.profileSelf!!.id, profile!!.id)
			loading.postValue(false)
			if (response.isSuccessful) {
				val message = PrivateAccessMessage(
					profile!!.id,
					isLikedMe(),
					App.profileSelf,
					mChatPaid
				)
				message.text = app.getString(R.string.chat_message_grant_private_picture_access)
				message.event = PrivateAccessMessage.EVENT_GRANT
				sendMessage(message)
			} else ApiErrorLogger.handleError(response)
		}
	}

	fun setProfileDeleted(deleted: Boolean) {
		mProfileDeleted = deleted
	}

	/**
	 * Runs its checks in this order and stops at the first refusal, posting that refusal's error
	 * or dialog: deleted profile, required certification, blocked peer, then rules by kind, then
	 * canSendMessage. A video call needs at least one message and an answer from the peer. A
	 * picture or video to a peer whose gender is "f" needs an answer. Text goes straight to
	 * canSendMessage.
	 */
	fun checkCanSend(
		messageCount: Int,
		isPicture: Boolean,
		isVideo: Boolean,
		isVideoCall: Boolean
	): Boolean {
		if (mProfileDeleted) {
			errorEvent.postValue(app.getString(R.string.profile_deleted))
			return false
		}
		if (AppConfig.needCertification) {
			showCertificationNeeded(
				String.format(
					app.getString(R.string.certification_mandatory_for_chat_with),
					profile!!.username
				)
			)
			return false
		}
		if (CallSignaling.isBlocked(profile!!.id)) {
			errorEvent.postValue(app.getString(R.string.error_recipient_blocked))
			return false
		}
		if (isVideoCall) {
			if (messageCount == 0) {
				errorEvent.postValue(
					app.getString(
						R.string.video_call_error_no_messages,
						profile!!.username
					)
				)
				return false
			}
			if (!mChatPaid) {
				errorEvent.postValue(
					app.getString(
						R.string.video_call_error_no_answer,
						profile!!.username
					)
				)
				return false
			}
		} else if (isPicture || isVideo) {
			if (profile!!.gender == "f" && !mChatPaid) {
				val message: String
				// With no messages yet, it uses the _1 texts without a name. Otherwise it uses the
				// _2 texts formatted with the peer's username.
				if (messageCount == 0)
					message = if (isPicture) app.getString(R.string.cannot_send_picture_to_woman_not_responding_1
					) else app.getString(R.string.cannot_send_video_to_woman_not_responding_1)

				else if (isPicture) message = String.format(
					app.getString(R.string.cannot_send_picture_to_woman_not_responding_2),
					profile!!.username
				)
				else message = String.format(
					app.getString(R.string.cannot_send_video_to_woman_not_responding_2),
					profile!!.username
				)
				errorEvent.postValue(message)
				return false
			}
		}
		if (!canSendMessage(messageCount)) return false
		return true
	}

	/**
	 * Must run before the other methods, on a thread with a Looper, because Handler() binds to the
	 * current thread's looper.
	 */
	fun initChat(with: Profile) {
		handler = Handler()
		profile = with
		username.postValue(with.username)
	}

	fun setPendingQuestionId(questionId: String?) {
		pendingQuestionId = questionId
	}

	/**
	 * Cancels a recording without sending it. It stops and releases the recorder, deletes the file
	 * and removes both runnables. Exceptions are only logged. It uses setValue, so it runs on the
	 * main thread.
	 */
	fun stopRecording() {
		showRecordingMode(false)
		try {
			recording.setValue(false)
			recordingToggle.setValue(false)
			mediaRecorder?.stop()
			mediaRecorder?.release()
			mediaRecorder = null
			recordingFile?.delete()
			handler?.removeCallbacks(timerRunnable)
			handler?.removeCallbacks(pollRunnable)
		} catch (e: Exception) {
			App.logException(e)
		}
	}

	/**
	 * The work happens in OpenVideoCoroutine on IO; its failures reach errorHandler.
	 */
	fun handleEvent(event: ChatAdapter.VideoMessageClickEvent) {
		viewModelScope.launch(Dispatchers.IO + errorHandler) {
			OpenVideoCoroutine(event, this@ChatViewModel)()
		}
	}

	/**
	 * Refuses when there is no network or when the config forbids chat. If newChatAllowed, the own
	 * profile or its credit counters are still missing, it refuses with the loading error. With
	 * state loaded, three cases refuse: an uncertified user who may not start new chats and has no
	 * answer gets the certification dialog; an unanswered chat refuses once it holds 5 messages;
	 * an unpaid chat with 0 credits left gets the no-credits dialog, whose OK opens
	 * PremiumActivity.
	 */
	fun canSendMessage(messageCount: Int): Boolean {
		if (!DimensionUtils.isNetworkAvailable(app)) {
			errorEvent.postValue(app.getString(R.string.error_network_unavalaible))
			return false
		}
		if (!AppConfig.chatAllowed) {
			errorEvent.postValue(app.getString(R.string.chat_not_allowed_avatar_moderation_pending))
			return false
		}
		if (newChatAllowed != null && App.profileSelf != null && App.profileSelf!!.creditsCounters != null) {
			if (!App.profileSelf!!.isCertified) {
				if (!newChatAllowed!! && !mChatPaid) {
					certificateProfileDialog()
					return false
				}
			}
			// Four unanswered messages still allow a fifth; at 5 it refuses.
			if (!mChatPaid && messageCount >= 5) {
				errorEvent.postValue(app.getString(R.string.unanswerd_chat_messages_limit_reached))
				return false
			}
			// mChatPaidLocal true skips this test, so an already-paid chat can continue with 0
			// credits.
			if (!mChatPaidLocal && App.profileSelf!!.creditsCounters!!.total == 0) {
				dialogEvent.postValue(
					ConfirmDialog.newInstance(
						app.getString(R.string.no_more_credits),
						app.getString(R.string.ok),
						app.getString(R.string.cancel),
						DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
							navigationEvent.postValue(
								PremiumActivity.newIntent(
									app,
									false
								)
							)
						},
						null,
						true
					)
				)
				return false
			}
			return true
		}
		errorEvent.postValue(app.getString(R.string.wait_while_chat_loading))
		return false
	}

	/**
	 * On a worker thread it computes the local paid flag and mChatPaid, and sends any stored
	 * displayed ack. On the handler it then enables send, clears loading and sends a location that
	 * was waiting for the load.
	 */
	fun loadChatState() {
		Thread {
			// the stored paid state only applies to a woman, or between two men; a match's is paid
			val chatPaid = if (profile!!.gender == "f" ||
				(profile!!.gender == "m" && App.profileSelf!!.gender == "m")
			) repository.isPaid(profile!!.id) else true
			setChatPaidLocal(chatPaid || profile!!.isMatch)
			if (profile != null) {
				mChatPaid = repository.hasReceivedMessages(profile!!.id)
				// A user whose gender is "f" gets the picture tip once the peer has answered, if
				// she has not sent anything yet.
				if (App.profileSelf!!.gender == "f" && mChatPaid) {
					showPictureTip.postValue(repository.hasNoSentMessages(profile!!.id))
				}
			}
			// The stored ack is cleared only after it is sent. While disconnected it stays stored
			// for a later load.
			val pendingAck = repository.getPendingDisplayedAck(profile!!.id)
			if (!TextUtils.isEmpty(pendingAck) && chat.isConnected) {
				chat.sendDisplayedAck(profile!!.id, pendingAck!!)
				repository.clearPendingDisplayedAck(profile!!.id)
			}
			// The location is sent here so it goes out after the paid flags are known, and only
			// once, since it is cleared right after.
			handler?.post {
				sendEnabled.postValue(true)
				loading.postValue(false)
				if (location != null) {
					sendLocationMessage(location!!.latitude, location!!.longitude)
					location = null
				}
			}
		}.start()
	}

	/**
	 * Downloads the thumbnail and the full picture on IO. On the handler it makes a click open a
	 * preview of the full file, then loads the thumbnail with Picasso. The progress bar hides on
	 * both outcomes; the image is made visible only on success. A download error goes to
	 * errorHandler and the handler step never runs.
	 */
	fun loadImage(message: ImageMessage, imageView: ImageView, progressBar: View) {
		viewModelScope.launch(Dispatchers.IO + errorHandler) {
			val thumbFile = affinityRepository.downloadFile(message.thumbUrl!!, app)
			val pictureFile = affinityRepository.downloadFile(message.url!!, app)
			handler?.post {
				imageView.setOnClickListener {
					dialogEvent.postValue(ImagePreviewDialog.newInstance("file://" + pictureFile.absolutePath))
				}
				progressBar.visibility = View.VISIBLE
				Picasso.get().load("file://" + thumbFile.absolutePath).into(imageView, object : Callback {
					override fun onSuccess() {
						imageView.visibility = View.VISIBLE
						progressBar.visibility = View.GONE
					}

					override fun onError(e: Exception) {
						progressBar.visibility = View.GONE
					}
				})
			}
		}
	}

	/**
	 * Deletion starts only from the dialog's confirm button.
	 */
	fun confirmDeleteMessages() {
		val dialog: ConfirmDialog =
			ConfirmDialog.newInstance(
				app.getString(R.string.delete_msg_confirm),
				app.getString(R.string.btn_ok),
				app.getString(R.string.btn_cancel),
				DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> deleteMessages() },
				null,
				true
			)
		dialogEvent.postValue(dialog)
	}

	/**
	 * Fetches the peer's chat status. On success it stores the status, the device type and
	 * newChatAllowed, and replaces profile with the returned one. It then updates delivery marks,
	 * the shared profile cache, the online flags and the video-call flag. Next it sets the send
	 * and blocked state and runs any deferred private-picture request or call-back. A 404 marks
	 * the profile deleted and drops it from the cache.
	 */
	fun refreshChatStatus() {
		viewModelScope.launch(Dispatchers.IO + errorHandler) {
			// An empty own id means the own profile is not ready, so nothing is requested.
			if (App.profileSelf!!.id.length == 0) return@launch
			val response =
				affinityRepository.api
					.getOnlineStatus(App.profileSelf!!.id, profile!!.id)
			if (response.isSuccessful) {
				val status = response.body()!!
				// Kept to detect an online change after profile is replaced.
				val lastProfileOnlineFlag = profile!!.isOnline
				profile!!.isOnline = status.online
				mChatStatus = status
				mDeviceType = status.deviceType
				// The stored chat name is updated before profile is replaced by status.profile.
				if (profile!!.username != status.profile!!.username) {
					repository.updateChatPseudo(profile!!.id, status.profile!!.username)
				}
				profile = status.profile
				val skipConversationReports: Boolean
				// skipConversationReports becomes true when the peer blocks us or when
				// setMessagesDelivered returns true; then only a full reload event is posted.
				if (status.blockMe) {
					// Passes 1 when the peer is on XMPP and 0 otherwise, along with the server
					// time.
					repository.updatePendingMessagesWith(
						profile!!.id,
						if (status.xmppOnline) 1 else 0,
						chat.getServerTime()
					)
					skipConversationReports = true
				} else if (status.xmppOnline) {
					skipConversationReports = repository.setMessagesDelivered(
						profile!!.id,
						0L
					)
				} else {
					skipConversationReports = repository.setMessagesDelivered(
						profile!!.id,
						status.lastOnlineDisconnectTs
					)
				}
				if (status.profile!!.isMatch) {
					mChatPaidLocal = true
				}
				newChatAllowed = status.newChatAllowed
				// An existing cache entry keeps its own object. Only the liked, match, username
				// and avatar fields are copied into it, so its other fields stay as they were.
				if (App.hasProfile(profile!!.id)) {
					val p: ProfileBase = App.getProfile(profile!!.id)!!
					p.isLiked = profile!!.isLiked
					p.isMatch = profile!!.isMatch
					p.username = profile!!.username
					p.avatar = profile!!.avatar
					App.putProfile(p)
				} else {
					App.putProfile(profile!!)
				}
				loading.postValue(false)
				username.postValue(profile!!.username)
				// 0 clears both flags, 1 sets only onlineNotReachable, and 2 or 3 set only
				// onlineFlag. Any other value leaves both unchanged.
				when (status.profile!!.onlineStatus) {
					0 -> {
						onlineFlag.postValue(false)
						onlineNotReachable.postValue(false)
					}

					1 -> {
						onlineFlag.postValue(false)
						onlineNotReachable.postValue(true)
					}

					2, 3 -> {
						onlineFlag.postValue(true)
						onlineNotReachable.postValue(false)
					}

					else -> {}
				}
				// profileUpdatedEvent is posted only when isOnline changed and no full reload was
				// already posted.
				if (skipConversationReports) {
					profileLoadedEvent.postValue(true)
				} else if (lastProfileOnlineFlag != profile!!.isOnline) {
					profileUpdatedEvent.postValue(true)
				}
				updateVideoCallAllowed()
				// Sending stays off, with the blocked view shown, only when new chats are not
				// allowed and the peer has not answered.
				if (!status.newChatAllowed && !mChatPaid) {
					sendEnabled.postValue(false)
					blockedVisible.postValue(true)
				} else {
					sendEnabled.postValue(true)
					blockedVisible.postValue(false)
				}
				if (askPrivatePicturesOnLoad) {
					askPrivatePicturesOnLoad = false
					loadPrivatePictures()
				}
				// A call-back asked for by a push waits for the peer's status, which holds its device
				// type and whether it accepts calls.
				if (callBackOnLoad) {
					callBackOnLoad = false
					// Posted to the handler so startVideoCall and its dialogs run there, not on
					// the IO thread.
					handler?.post { startVideoCall(true, false) }
				}
			} else {
				if (response.code() == 404) {
					mProfileDeleted = true
					App.removeProfile(profile!!.id)
				}
				ApiErrorLogger.handleError(response)
			}
		}
	}

	/**
	 * Returns at once if the id is empty, or if the profile already has portfolio counts and an
	 * avatar. Otherwise it reuses a cached Profile that has both, or fetches the profile, caches
	 * it and posts the update and reload events.
	 */
	fun loadPortfolio() {
		if (profile!!.id.length == 0) return
		if ((profile!!._porfolioCounts != null) && (profile!!.avatar != null)) return
		loading.postValue(true)
		viewModelScope.launch(Dispatchers.IO + errorHandler) {
			if (App.hasProfile(profile!!.id)) {
				val p = App.getProfile(profile!!.id)
				if (p is Profile) {
					if ((p.avatar != null) && (p._porfolioCounts != null)) {
						profile = p
						return@launch
					}
				}
			}
			val response =
				affinityRepository.api
					.getProfile(App.profileSelf!!.id, profile!!.id)
			if (response.isSuccessful) {
				profile = response.body()!!
				profileUpdatedEvent.postValue(true)
				App.putProfile(response.body()!!)
				if (chat.isConnected) {
					// loading is cleared here only while the chat is connected.
					loading.postValue(false)
				}
				profileLoadedEvent.postValue(true)
			} else {
				if (response.code() == 404) {
					mProfileDeleted = true
					App.removeProfile(profile!!.id)
				}
				ApiErrorLogger.handleError(response)
			}
		}
	}

	/**
	 * Caches questions per language for one day, using the last_inspiration_loading+lang
	 * timestamp. Inside that window the map is rebuilt from the database. Otherwise the questions
	 * are downloaded, the stored ones replaced, and the timestamp written only on success. A
	 * failed download posts an empty map.
	 */
	fun loadInspirations() {
		loading.setValue(true)
		val lang = app.getString(R.string.lang_iso639_value)
		viewModelScope.launch(Dispatchers.IO + errorHandler) {
			val map = HashMap<String, String>()

			// If the last load was 10 hours ago, its timestamp is later than now minus 24 hours,
			// so the database copy is used.
			if (prefs.getLong("last_inspiration_loading" + lang, 0L) >= System.currentTimeMillis() - 86400000) {
				// Cache hit: build map from DB for current lang
				val c = repository.getInspirationQuestions(lang)
				c.moveToFirst()
				while (!c.isAfterLast) {
					val id = c.getString(c.getColumnIndex("insp_id"))
					val question = c.getString(c.getColumnIndex("insp_question"))
					map[id] = question
					c.moveToNext()
				}
				c.close()
				inspirationMap.postValue(map)
				loading.postValue(false)
				return@launch
			}
			val response =
				affinityRepository.api.getInspiration(
					App.profileSelf!!.id,
					app.getString(R.string.lang_iso639_value)
				)
			if (response.isSuccessful && response.body() != null) {
				repository.deleteInspirationQuestions(lang)
				for (item in response.body()!!.questions) {
					val id = item.id
					val content = item.content
					// Items with no id or no content are skipped, both in storage and in the map.
					if (id != null && content != null) {
						repository.saveInspirationQuestion(id, lang, content)
						map[id] = content
					}
				}
				prefs.edit()
					.putLong("last_inspiration_loading" + lang, System.currentTimeMillis())
					.apply()
			} else {
				ApiErrorLogger.handleError(response)
			}
			inspirationMap.postValue(map)
			loading.postValue(false)
		}
	}

	/**
	 * Stores the status on the message and saves the message. "ok" also stores the URLs and asks
	 * the view to reload. "pending" polls again every 15 s through the handler until the status
	 * changes. Any other status toasts with failedreason.
	 */
	fun loadVideoMetas(message: ChatMessageVideo) {
		viewModelScope.launch(Dispatchers.IO + errorHandler) {
			val response = affinityRepository.api
				.getVideoMeta(App.profileSelf!!.id, message.videoId!!)
			if (response.isSuccessful) {
				val metas = response.body()!!
				message.videoStatus = metas.status
				if (metas.status == "ok") {
					message.videoUrl = metas.files!!.video
					message.imageUrl = metas.files!!.thumb
					message.blurUrl = metas.files!!.thumbBlur
				}
				repository.setMessageContent(message)
				if (metas.status == "ok") {
					profileLoadedEvent.postValue(true)
				} else if (metas.status == "pending") {
					handler?.postDelayed({ loadVideoMetas(message) }, 15000L)
				} else {
					toastEvent.postValue(app.getString(R.string.error_loading_video) + "(" + metas.failedreason + ")")
				}
			} else ApiErrorLogger.handleError(response)
		}
	}

	/**
	 * Sets recording, resets the counter and timer text, and schedules both runnables. It names
	 * the file after the current time in the app's external audio directory. The recorder is set
	 * up as MIC, MPEG_4 and HE_AAC, with the source set before the format and the encoder after
	 * it.
	 */
	fun startRecording() {
		recording.postValue(true)
		recordingSeconds = 0
		timerText.postValue("00:00")
		handler?.postDelayed(timerRunnable, 1000L)
		handler?.postDelayed(pollRunnable, 200L)
		recordingFile = File(
			app.getExternalFilesDir("audio"),
			SimpleDateFormat(
				"yyyyMMdd_HHmmss",
				Locale.US
			).format(Date()) + ".mp4"
		)
		mediaRecorder = MediaRecorder()
		mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
		mediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
		mediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC)
		// 64 * 1024 gives 65536 bits per second.
		mediaRecorder!!.setAudioEncodingBitRate(64 * 1024)
		mediaRecorder!!.setAudioSamplingRate(48000)
		mediaRecorder!!.setOutputFile(recordingFile!!.path)
		// A prepare or start error only logs and toasts; recording stays true until it is stopped
		// or finished.
		try {
			mediaRecorder!!.prepare()
			mediaRecorder!!.start()
		} catch (e: Exception) {
			App.logException(e)
			toastEvent.postValue(app.getString(R.string.audio_recording_error))
		}
	}

	fun answerInspiration(questionId: String, toProfileId: String) {
		viewModelScope.launch(Dispatchers.IO + errorHandler) {
			SendInspirationCoroutine(questionId, toProfileId, this@ChatViewModel)()
		}
	}

	/**
	 * Needs a loaded status with a device type, and an own profile with credit counters; otherwise
	 * it posts the loading error. Then a chain of gates runs, each posting a dialog and returning:
	 * certification, checkCanSend as a video call, the peer refusing calls, call-back
	 * confirmation, availability when not followed, and rules acceptance. Each confirm listener
	 * calls this method again so the later gates run. When all pass, it posts the
	 * VideoCallActivity intent.
	 */
	fun startVideoCall(isCallBack: Boolean, ownInitiative: Boolean) {
		if (mChatStatus != null && mChatStatus!!.deviceType != null && App.profileSelf != null &&
			App.profileSelf!!.creditsCounters != null
		) {
			if (!App.profileSelf!!.isCertified) {
				showCertificationNeeded(app.getString(R.string.certification_mandatory_for_video_calls))
				return
			}
			if (!checkCanSend(
					getMessageCount(),
					false,
					false,
					true
				)
			) return
			if (!mChatStatus!!.acceptVideoCall) {
				dialogEvent.postValue(
					VideoCallRefusedDialog.newInstance(
						profile!!.username,
						profile!!.avatar?.thumbUrl
					)
				)
				return
			}
			if (isCallBack) {
				val dialog: CallBackDialog = CallBackDialog.newInstance(profile!!)
				dialog.setListener(object : CallBackDialog.Listener {
					override fun onConfirm() {
						// Re-enters with isCallBack false so the call-back dialog is not shown
						// again.
						startVideoCall(false, ownInitiative)
					}
				})
				dialogEvent.postValue(dialog)
				return
			}
			if (!isFollowed) {
				val dialog: AvailabilityDialog =
					AvailabilityDialog.newInstance(
						profile!!.username,
						profile!!.avatar?.thumbUrl,
						profile!!.gender
					)
				dialog.setListener(object : AvailabilityDialog.Listener {
					override fun onConfirm() {
						// Set before re-entering so this gate passes; the thread stores the peer
						// on the local video-call list.
						isFollowed = true
						Thread { repository.addVideoCall(profile!!.id) }.start()
						startVideoCall(false, false)
					}
				})
				dialogEvent.postValue(dialog)
				return
			}
			if (!prefs.getBoolean("video_call_rules_accepted", false)) {
				val dialog = VideoCallRulesDialog()
				dialog.listener = (object : VideoCallRulesDialog.OnOkClickListener {
					override fun onOkClick() {
						// Saved before re-entering so the rules gate passes on the second run.
						prefs.edit()
							.putBoolean("video_call_rules_accepted", true)
							.apply()
						startVideoCall(isCallBack, ownInitiative)
					}
				})
				dialogEvent.postValue(dialog)
				return
			}

			videoCallIntentEvent.postValue(
				VideoCallActivity.newIntent(
					app,
					true,
					profile!!.id,
					mChatStatus!!.deviceType!!,
					profile!!.username,
					profile!!.avatar?.url,
					ownInitiative
				)
			)
			return
		}
		errorEvent.postValue(app.getString(R.string.wait_while_chat_loading))
	}

	/**
	 * Keeps a comma-separated list of profile ids in prefs. It returns true, adding the id, when
	 * the list is empty or has fewer than 3 entries and does not already contain this id. For
	 * example, "a,b" has 2 entries, so "c" is added to give "a,b,c", and after that any new
	 * profile gets false.
	 */
	fun shouldShowInspirationHint(): Boolean {
		val shown: String = prefs.getString("inspiration_hint_chat_shown_for", "")!!
		if (shown.length == 0) {
			prefs.edit()
				.putString("inspiration_hint_chat_shown_for", profile!!.id)
				.apply()
			return true
		}
		if (shown.contains(profile!!.id)) return false
		// Any other id is refused once the list holds 3 entries.
		if (shown.split(",").toTypedArray().size < 3) {
			prefs.edit().putString(
				"inspiration_hint_chat_shown_for",
				shown + "," + profile!!.id
			).apply()
			return true
		}
		return false
	}

	/**
	 * Acts only while recording. It stops and releases the recorder and removes both runnables,
	 * then passes the file to sendAudioMessage, which deletes it.
	 */
	fun finishRecording() {
		if (recording.value!!) {
			recording.postValue(false)
			recordingToggle.postValue(false)
			try {
				mediaRecorder?.stop()
				mediaRecorder?.release()
			} catch (e: RuntimeException) {
				// the recorder may not have started
			}
			mediaRecorder = null
			handler?.removeCallbacks(timerRunnable)
			handler?.removeCallbacks(pollRunnable)
			sendAudioMessage(recordingFile!!)
		}
	}

	/**
	 * For each changed jid whose localpart equals the peer id, it clears loading and toasts a
	 * block or unblock confirmation based on the current blocked state. Jids without a localpart
	 * are skipped. The button text is refreshed in every case.
	 */
	fun onBlockListChanged(modifiedItems: List<Jid>) {
		for (jid in modifiedItems) {
			if (jid.localpartOrNull != null) {
				if (jid.localpartOrNull.toString() == profile!!.id) {
					loading.postValue(false)
					if (CallSignaling.isBlocked(profile!!.id)) {
						toastEvent.postValue(app.getString(R.string.block_confirmation))
						continue
					}
					toastEvent.postValue(app.getString(R.string.unblock_confirmation))
				}
			}
		}
		updateBlockButtonText()
	}

	/**
	 * Uses setValue, so it must run on the main thread.
	 */
	fun toggleExpanded() {
		expanded.setValue(!expanded.value!!)
	}

	fun enableSend() {
		sendEnabled.postValue(true)
		blockedVisible.postValue(false)
	}

	/**
	 * A message not sent by us marks the chat as answered, acks it as displayed and recomputes
	 * whether video calls are allowed.
	 */
	fun onMessageReceived(message: ChatMessage) {
		if (!message.isSent) {
			mChatPaid = true
			chat.sendDisplayedAck(message.peerId!!, message.stanzaId)
			updateVideoCallAllowed()
			if (App.profileSelf!!.gender == "f" && mChatPaid) {
				showPictureTip.postValue(repository.hasNoSentMessages(profile!!.id))
			}
		}
		// Any message, sent or received, reopens sending when newChatAllowed was false or unknown.
		val allowed = newChatAllowed
		if (allowed == null || !allowed) {
			newChatAllowed = true
			sendEnabled.postValue(true)
			blockedVisible.postValue(false)
		}
		// Drops the cached peer profile when private access changes.
		if (message is PrivateAccessMessage) {
			App.removeProfile(profile!!.id)
		}
		profileLoadedEvent.postValue(true)
	}

	/**
	 * Sending is enabled only for a certified user or an answered chat. loading is cleared either
	 * way.
	 */
	fun onChatLoaded() {
		if (App.profileSelf!!.isCertified || mChatPaid) {
			sendEnabled.postValue(true)
		}
		loading.postValue(false)
	}

	/**
	 * Resizes the picture to the configured maximum size into a cache file and uploads it. It
	 * builds the ImageMessage from the returned URLs and downloads both files. It then checks
	 * canSendMessage again before sending and paying. The temporary file is deleted at the end.
	 */
	fun sendPictureMessage(captureUri: Uri) {
		progressMessage.postValue(app.getString(R.string.send_picture_progress))
		viewModelScope.launch(Dispatchers.IO + errorHandler) {
			val outputFile =
				File(app.cacheDir, UUID.randomUUID().toString())
			try {
				DimensionUtils.resizeImage(
					app, captureUri, outputFile.path,
					app.resources.getInteger(R.integer.pictures_chat_max_width_or_height_px),
					app.resources.getInteger(R.integer.pictures_chat_max_width_or_height_px)
				)
			} catch (e: Exception) {
				App.logException(e)
				errorEvent.postValue(app.getString(R.string.error_invalid_picture))
				progressMessage.postValue(null)
				return@launch
			}
			val response =
				affinityRepository.api
					.addPicture(
						App.profileSelf!!.id,
						profile!!.id,
						outputFile.asRequestBody("image/jpeg".toMediaTypeOrNull())
					)
			if (response.isSuccessful) {
				val result = response.body()!!
				val message: ChatMessage = ImageMessage(
					profile!!.id,
					isLikedMe(),
					App.profileSelf,
					result.portfolioItemUrls!!.thumbUrl,
					result.portfolioItemUrls!!.url
				)
				message.isSent = true
				// Download failures here are only logged; the message is still sent.
				try {
					affinityRepository.downloadFile(result.portfolioItemUrls!!.thumbUrl!!, app)
					affinityRepository.downloadFile(result.portfolioItemUrls!!.url!!, app)
				} catch (e: IOException) {
					App.logException(e)
				}
				progressMessage.postValue(null)
				// This second check covers state that may have changed during the upload.
				if (!canSendMessage(getMessageCount())) return@launch
				sendMessage(message)
				payForChat()
			} else ApiErrorLogger.handleError(response)
			// Runs after both a successful and a failed upload.
			outputFile.delete()
		}
	}

	/**
	 * Runs the generic checks first; loadPrivatePictures then applies its own limits.
	 */
	fun requestPrivatePictures() {
		if (checkCanSend(getMessageCount(), false, false, false)) {
			loadPrivatePictures()
		}
	}

	/**
	 * Copies the content Uri into a cache file so the upload works from a plain file Uri. If
	 * openInputStream gives null, the copy is skipped. Progress is cleared, the view reloads and
	 * the copy is deleted after the upload.
	 */
	fun sendVideoMessage(captureUri: Uri) {
		progressMessage.postValue(app.getString(R.string.send_video_progress))
		viewModelScope.launch(Dispatchers.IO + errorHandler) {
			val videoFile = File(app.cacheDir, UUID.randomUUID().toString())
			// use closes both streams even when the copy throws.
			app.contentResolver.openInputStream(captureUri)?.use { input ->
				videoFile.outputStream().use { output -> input.copyTo(output) }
			}
			// The upload also sends the video message to the peer and pays for the chat.
			SendVideoCoroutine(Uri.fromFile(videoFile), this@ChatViewModel)()
			progressMessage.postValue(null)
			profileLoadedEvent.postValue(true)
			videoFile.delete()
		}
	}

	/**
	 * Builds the dialog for the opposite of the current blocked state; confirming blocks or
	 * unblocks the peer.
	 */
	fun unblockOrBlockDialog() {
		val dialog: ConfirmDialog
		if (CallSignaling.isBlocked(profile!!.id)) {
			dialog = ConfirmDialog.newInstance(
				app.getString(R.string.confirm_unblock, profile!!.username),
				app.getString(R.string.unblock),
				app.getString(R.string.cancel),
				DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
					unblockProfile()
				},
				DialogInterface.OnClickListener { dialog1: DialogInterface, _: Int ->
					dialog1.dismiss()
				},
				true
			)
		} else {
			// The block branch calls the ConfirmDialog overload that takes a title first.
			dialog = ConfirmDialog.newInstance(
				app.getString(R.string.block),
				app.getString(R.string.confirm_block, profile!!.username),
				app.getString(R.string.block),
				app.getString(R.string.cancel),
				DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
					blockProfile()
				},
				DialogInterface.OnClickListener { dialog1: DialogInterface, _: Int ->
					dialog1.dismiss()
				},
				true
			)
		}
		dialogEvent.postValue(dialog)
	}

	/**
	 * Every click handler from here down to onVideoCallClick ignores clicks while a recording
	 * runs.
	 */
	fun onTakePictureClick() {
		if (recording.value!!) return
		if (checkCanSend(getMessageCount(), true, false, false)) {
			takePictureEvent.setValue(true)
		}
	}

	fun onCertifyClick() {
		if (recording.value!!) return
		navigationEvent.setValue(Intent(app, CertificationActivity::class.java))
	}

	/**
	 * Scans the app's Pictures directory on a thread. Any non-empty file there brings up the
	 * gallery or album choice; otherwise the gallery opens directly.
	 */
	fun onPickPictureClick() {
		if (recording.value!!) return
		if (checkCanSend(messageList!!.count, true, false, false)) {
			Thread {
				val picturesDir = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
				// The loop stops at the first non-empty file, so only one dialog is posted.
				for (name in picturesDir.list()!!) {
					if (File(picturesDir, name).length() > 0L) {
						handler?.post { showPictureChoice() }
						return@Thread
					}
				}
				handler?.post { openGalleryEvent.postValue(true) }
			}.start()
		}
	}

	/**
	 * Hides the hint. A picked question fills the input and becomes the pending question.
	 */
	fun showInspirations() {
		if (recording.value!!) return
		hintVisible.setValue(false)
		dialogEvent.postValue(InspirationDialog(this, object : InspirationDialog.InspirationSelectionListener {
			override fun onInspirationPicked(id: String, text: String) {
				setPendingQuestionId(id)
				messageText.postValue(text)
			}
		}))
	}

	fun reportAbuseOrPicture() {
		if (recording.value!!) return
		navigationEvent.postValue(
			ReportAbuseActivity.createIntent(app, profile!!.id, profile!!.username)
		)
	}

	fun onShareLocationClick() {
		if (recording.value!!) return
		if (checkCanSend(getMessageCount(), false, false, false)) {
			locationEvent.setValue(true)
		}
	}

	/**
	 * In recording mode with a recording running, the button finishes the recording and sends it
	 * as audio. Otherwise the text is sent.
	 */
	fun onSendClick() {
		if (inputMode.value!! && recording.value!!) {
			showRecordingMode(false)
			finishRecording()
			return
		}
		// If the picked question's text was sent unchanged, it is also recorded as an inspiration
		// answer and the pending id is cleared.
		if (pendingQuestionId != null) {
			if (checkCanSend(messageList!!.count, false, false, false) && inspirationMap.value != null) {
				val map = inspirationMap.value!!
				if (map.containsKey(pendingQuestionId!!)) {
					if (map[pendingQuestionId!!] == messageText.value!!) {
						answerInspiration(pendingQuestionId!!, profile!!.id)
						pendingQuestionId = null
					}
				}
			}
		}
		sendTextMessage(getMessageCount())
	}

	/**
	 * Does nothing before initChat has set a profile.
	 */
	fun openProfile() {
		val profile = profile ?: return
		navigationEvent.postValue(ProfileActivity.createPrivatePictureIntentTagged(app, profile, true, false, "profile"))
	}

	/**
	 * Only stores the device type and a flag; the call starts after the next successful
	 * refreshChatStatus.
	 */
	fun startVideoCallFromPush(deviceType: String?) {
		mDeviceType = deviceType
		callBackOnLoad = true
	}

	/**
	 * Only fires subscriptionEvent. The direct .value assignment needs the main thread.
	 */
	fun showPremiumOffer(returnAfterPurchase: Boolean, fromChat: Boolean) {
		subscriptionEvent.value = true
	}

	fun onVideoCallClick() {
		if (recording.value!!) return
		startVideoCall(false, false)
	}

	/**
	 * Charges one credit the first time the chat is paid for. The flag is set before the request,
	 * so sends made while it runs do not charge again. A failed response resets the flag, so the
	 * next send tries again.
	 */
	fun payForChat() {
		App.log("ChatViewModel", "payForChat mChatPaid=" + mChatPaidLocal)
		if (!mChatPaidLocal) {
			// Success stores the new counters and marks the chat paid in the repository.
			mChatPaidLocal = true
			viewModelScope.launch(Dispatchers.IO + loadingErrorHandler) {
				val consume = CreditsConsume()
				consume.setCredits(1)
				val response =
					affinityRepository.api.consumeCredits(App.profileSelf!!.id, consume)
				if (response.isSuccessful) {
					val result = response.body()!!
					mChatPaidLocal = true
					App.profileSelf!!.creditsCounters = result.credits!!
					repository.setChatPaid(profile!!.id)
					// If 6 credits become 5, the few-credits toast shows. At 4 left, the consumed
					// toast shows, but only while it has been shown fewer than 3 times.
					if (App.profileSelf!!.creditsCounters!!.total == 5) {
						val msg: String = String.format(
							app.getString(R.string.few_credits),
							App.profileSelf!!.creditsCounters!!.total
						)
						toastEvent.postValue(msg)
					} else if (prefs.getInt("credit_consumed_toast_shown", 0) < 3) {
						val msg: String = String.format(
							app.getString(R.string.one_credit_consumed),
							App.profileSelf!!.creditsCounters!!.total
						)
						toastEvent.postValue(msg)
						prefs.edit().putInt(
							"credit_consumed_toast_shown",
							prefs.getInt("credit_consumed_toast_shown", 0) + 1
						).apply()
					}
				} else {
					// Reset so a later send can charge again.
					mChatPaidLocal = false
					ApiErrorLogger.handleError(response)
				}
			}
		}
	}

	/**
	 * Mirrors grantPrivatePictureAccess: the REVOKE message goes out only after the server removes
	 * the authorization.
	 */
	fun revokePrivatePictureAccess() {
		loading.postValue(true)
		viewModelScope.launch(Dispatchers.IO + errorHandler) {
			val response = affinityRepository.api
				.deletePortfolioPhotoAuthorization(
					App.profileSelf!!.id,
					profile!!.id
				)
			loading.postValue(false)
			if (response.isSuccessful) {
				val message = PrivateAccessMessage(
					profile!!.id,
					isLikedMe(),
					App.profileSelf,
					mChatPaid
				)
				message.text = app.getString(R.string.chat_message_revoke_private_picture_access)
				message.event = PrivateAccessMessage.EVENT_REVOKE
				sendMessage(message)
			} else ApiErrorLogger.handleError(response)
		}
	}

	/**
	 * Returns quietly when there is no profile, when the checks fail, or when the text is empty.
	 * The bad-words filter applies only when the own gender is "m", the peer's is "f" and the peer
	 * has not answered. Otherwise it sends the text, clears the input and pays for the chat.
	 */
	fun sendTextMessage(messageCount: Int) {
		if (profile == null) return
		if (!checkCanSend(
				messageCount,
				false,
				false,
				false
			)
		) return
		if (TextUtils.isEmpty(messageText.value)) return
		// The other checks pass first, so a refused send still posts its own error before this
		// one.
		if (!mChatPaid && App.profileSelf != null && (App.profileSelf!!.gender == "m") &&
			profile != null && (profile!!.gender == "f")
		) {
			if (BadWordsFilter.containsBadWords(messageText.value!!)) {
				errorEvent.postValue(app.getString(R.string.badwords_in_message_detected))
				return
			}
		}
		val message = ChatMessageSticker(
			profile!!.id,
			isLikedMe(),
			App.profileSelf,
			mChatPaid
		)
		message.text = messageText.value!!
		sendMessage(message)
		messageText.postValue("")
		payForChat()
	}

	/**
	 * If the checks refuse, the file is deleted. Otherwise it uploads the file and builds an
	 * AudioMessage from the returned file id and URL. It sets the duration, sends the message and
	 * pays.
	 */
	fun sendAudioMessage(recordingFile: File) {
		if (!checkCanSend(
				getMessageCount(),
				false,
				false,
				false
			)
		) {
			recordingFile.delete()
			return
		}
		progressMessage.setValue(app.getString(R.string.send_audio_progress))
		viewModelScope.launch(Dispatchers.IO + errorHandler) {
			val response = affinityRepository.api
				.sendAudio(
					App.profileSelf!!.id,
					profile!!.id,
					recordingFile.asRequestBody("audio/mp4".toMediaTypeOrNull())
				)
			if (response.isSuccessful) {
				val result = response.body()!!
				val message = AudioMessage(
					profile!!.id,
					isLikedMe(),
					App.profileSelf,
					result.file!!.id, result.file!!.url, 0L
				)
				message.isSent = true
				// Read from the local file before the deletion below removes it.
				message.duration = readAudioDuration(recordingFile)
				progressMessage.postValue(null)
				sendMessage(message)
				payForChat()
			} else ApiErrorLogger.handleError(response)
			recordingFile.delete()
		}
	}

	/**
	 * Hides the picture tip and hands the message to the chat.
	 */
	open fun sendMessage(message: ChatMessage) {
		showPictureTip.postValue(false)
		chat.sendMessageAsync(message)
		// While a contest is active and enabled, the contest endpoint is notified on IO for chats
		// the repository does not mark as paid. IOException is only logged.
		if ((App.contest != null) && (App.contest!!.period.isActive) && (App.contest!!.period.isEnabled)) {
			viewModelScope.launch(Dispatchers.IO + loadingErrorHandler) {
				if (!repository.isPaid(profile!!.id)) {
					try {
						affinityRepository.api.sendCosmeticsContestMessage(
							App.profileSelf!!.id,
							profile!!.id
						)
					} catch (e: IOException) {
						App.logException(e)
					}
				}
			}
		}
	}

	/**
	 * Builds a GeoMessage from the coordinates, sends it and pays, after canSendMessage.
	 */
	fun sendLocationMessage(lat: Double, lon: Double) {
		if (!canSendMessage(getMessageCount())) return
		val message = GeoMessage(
			profile!!.id,
			isLikedMe(),
			App.profileSelf,
			mChatPaid
		)
		message.longitude = lon
		message.latitude = lat
		sendMessage(message)
		payForChat()
	}

	/**
	 * Pass null to drop the adapter; getMessageCount then returns 0.
	 */
	fun setMessageList(adapter: ChatAdapter?) {
		messageList = adapter
	}

	companion object
}
