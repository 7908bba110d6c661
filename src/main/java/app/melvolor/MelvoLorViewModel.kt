/*
 * Holds the profiles the user has granted access to, which ids are selected, a loading flag and
 * one-shot events for the screen. loadMelvoLor fetches the list on an IO coroutine and posts it.
 * revokeAccessForSelected deletes each selected authorization, sends a revoke chat message for
 * each success, then drops the selected profiles from the local list. Exceptions thrown in either
 * coroutine go to ErrorHandler. selectedIds is filled by the adapter's checkbox listener.
 */
package app.melvolor

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import profile.api.ApiErrorLogger
import message.CallSignaling
import message.PrivateAccessMessage
import app.safety.SingleLiveEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import viewmodel.BaseViewModel
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ActionResult
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.entity.ProfileSelf
import mobi.zalmerix.smax.ui.profile.ProfileActivity
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class MelvoLorViewModel(private val app: App) : BaseViewModel(app) {
    val successEvent = SingleLiveEvent<String>()
    val errorEvent = SingleLiveEvent<Exception>()
    val selectedIds = ArrayList<String>()
    val loadingData = MutableLiveData(false)
    val profiles = MutableLiveData<ArrayList<Profile>>(ArrayList())
    val finishEvent = SingleLiveEvent<Boolean>()
    val profileResult = MutableLiveData<Intent>()

    private val exceptionHandler = ErrorHandler(this)

    /**
     * It is registered under the CoroutineExceptionHandler key, so launch routes uncaught
     * exceptions here. It uses postValue because it can run on an IO thread.
     */
    class ErrorHandler(private val viewModel: MelvoLorViewModel) : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            App.logException(exception)
            viewModel.loadingData.postValue(false)
            viewModel.errorEvent.postValue(exception as Exception)
        }
    }

    fun revokeAccessForSelected(selfProfile: ProfileSelf, chat: CallSignaling) {
        // This is set synchronously on the calling thread. Later updates come from the IO
        // coroutine and use postValue.
        loadingData.value = true
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            selectedIds.forEach {
                // The delete requests run one after another. A failed response is logged and the
                // loop goes on. A thrown exception ends the whole coroutine in ErrorHandler, so
                // the local list is left unchanged.
                val response = affinityRepository.api.deletePortfolioPhotoAuthorization(App.profileSelf!!.id, it)
                if (response.isSuccessful && response.body() != null) {
                    val uids = HashSet<String>()
                    uids.add((response.body()!! as ActionResult).to)
                    val privateMessageRevoke = PrivateAccessMessage((response.body()!! as ActionResult).to, false, App.profileSelf)
                    privateMessageRevoke.text = app.getString(R.string.chat_message_revoke_private_picture_access)
                    privateMessageRevoke.event = PrivateAccessMessage.EVENT_REVOKE
                    chat.sendMessage(privateMessageRevoke)
                } else {
                    ApiErrorLogger.handleError(response)
                }
            }
            // The same list instance held by the LiveData is changed in place.
            val profiles = this@MelvoLorViewModel.profiles.value as ArrayList<Profile>
            // Removing through the iterator avoids a ConcurrentModificationException. For example,
            // [a, b, c] with b selected becomes [a, c]. The removal depends only on selectedIds,
            // not on whether that id's delete call succeeded.
            with(profiles.iterator()) {
                forEach {
                    if (selectedIds.contains(it.id)) {
                        remove()
                    }
                }
            }
            this@MelvoLorViewModel.profiles.postValue(profiles)
            loadingData.postValue(false)
        }
        finishEvent.value = true
    }

    fun loadMelvoLor(selfProfile: ProfileSelf) {
        loadingData.value = true
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val response = affinityRepository.api.getPortfolioAuthorizations(selfProfile.id)
            if (response.isSuccessful && response.body() != null) {
                // The body is copied into a new ArrayList. On an unsuccessful response the list
                // keeps its previous value.
                val profileList = ArrayList(response.body()!!)
                profiles.postValue(profileList)
            } else {
                ApiErrorLogger.handleError(response)
            }
            loadingData.postValue(false)
        }
    }

    fun openProfile(profile: Profile) {
        // Opening a profile only publishes an intent. The observer of profileResult is the one
        // that starts it.
        profileResult.value = ProfileActivity.createIntent(app, profile.id, profile.username, false, false)
    }

    fun finish() {
        finishEvent.value = true
    }
}
