/*
 * Backs the screen shown after a match by opening a chat with the matched profile and turning the
 * screen's clicks into one-shot events. The full profile is loaded from the cache, or else from
 * the server. Sending goes through the inherited chat logic. The sendMessage override records that
 * a message actually went out, and onSendClicked reads that flag right after it triggers the send.
 */
package matchalert

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.safety.SingleLiveEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import message.CallSignaling
import message.ChatMessage
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.ui.chat.ChatViewModel
import profile.api.ApiErrorLogger

/**
 * View model of the match alert: the chat with the profile just matched, opened to send it a
 * first message. The screen's clicks arrive here; sending and the inspirations are the chat's.
 */
class MatchAlertPresenter(app: App, chat: CallSignaling) : ChatViewModel(app, chat) {

    /**
     * Set once the full profile is known: directly on a cache hit, or through postValue after the
     * server replies.
     */
    val matchedProfile = MutableLiveData<Profile>()
    /** The typed message, as the screen's binding names it: the chat's message text. */
    val messageInput: MutableLiveData<String> get() = messageText
    val finishEvent = SingleLiveEvent<Boolean>()
    val sendEvent = SingleLiveEvent<Boolean>()
    val inspirationEvent = SingleLiveEvent<Boolean>()
    var messageState = 0
    private var sent = false

    /**
     * Receives what the loading coroutine throws, logs it, then hands it to exceptionEvent for the
     * screen.
     */
    private val failureHandler = CoroutineExceptionHandler { _, throwable ->
        App.logException(throwable)
        exceptionEvent.postValue(throwable as Exception)
    }

    /**
     * The chat is opened at once with the profile holding the id; the full profile, from the cache
     * or else from the server, then replaces it and is shown.
     */
    fun loadMatch(profileId: String) {
        initChat(profile!!)
        val cached = App.getProfile(profileId) as? Profile
        if (cached != null) {
            initChat(cached)
            matchedProfile.value = cached
            return
        }
        // On a cache miss the fetch runs on the IO dispatcher. A failed or empty response goes
        // only to ApiErrorLogger, and matchedProfile stays unset.
        viewModelScope.launch(Dispatchers.IO + failureHandler) {
            val response = affinityRepository.api.getProfile(App.profileSelf!!.id, profileId)
            if (response.isSuccessful && response.body() != null) {
                val match = response.body()!!
                App.putProfile(match)
                // initChat is posted through handler rather than run on the IO thread. If handler
                // is null, the chat keeps the first profile while matchedProfile still updates.
                handler?.post { initChat(match) }
                matchedProfile.postValue(match)
            } else {
                ApiErrorLogger.handleError(response)
            }
        }
    }

    fun onCloseClicked() {
        finishEvent.value = true
    }

    fun onAvatarClicked() {
        openProfile()
    }

    fun onSecondaryClicked() {
        inspirationEvent.value = true
    }

    /** The chat's send; noted so that the screen hears only of a message that went out. */
    override fun sendMessage(message: ChatMessage) {
        super.sendMessage(message)
        sent = true
    }

    /**
     * The typed message goes out only when the chat allows it and the field holds text (an empty
     * one is dropped, as in the chat); then the screen reports a chosen inspiration and closes.
     */
    fun onSendClicked() {
        // The flag is reset here and read right after sendTextMessage returns, so only a send made
        // during this call counts.
        sent = false
        sendTextMessage(0)
        if (sent) sendEvent.value = true
    }
}
