/*
 * Holds the state of a profile list screen: the id list, the checked ids, a loading flag, and
 * one-shot events for errors, menu toggling and opening a profile. fetchProfiles sends queued ids
 * to the profile summary endpoint on the IO dispatcher and stores each result, or a deleted
 * placeholder, in the App cache. It then posts fetchDone. unblockSelected passes the checked ids
 * to the chat unblock call. Exceptions from either coroutine go to exceptionHandler, which logs
 * them, clears isLoading and posts errorEvent. While isLoading is true, fetchProfiles returns
 * without requesting anything.
 */
package app.ui.blacklist

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import message.CallSignaling
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.entity.ProfileBase
import mobi.zalmerix.smax.ui.profile.ProfileActivity
import org.koin.core.component.inject
import profile.api.ApiErrorLogger
import profile.api.AppConfig
import retrofit2.Response
import app.safety.SingleLiveEvent
import viewmodel.BaseViewModel

class ProfileListViewModel(val app: App) : BaseViewModel(app) {

    val isLoading = MutableLiveData<Boolean>().apply {
        value = false
    }
    private val chat: CallSignaling by inject()

    /**
     * The adapter adds and removes ids directly through selectedPids, which returns this same
     * list.
     */
    private val _selectedIds = ArrayList<String>()
    val selectedPids: ArrayList<String>
        get() = _selectedIds
    val errorEvent = SingleLiveEvent<Exception>()
    val profileIds = MutableLiveData<ArrayList<String>>().apply {
        value = arrayListOf()
    }

    val fetchDone: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply {
        value = false
    }
    val menuToggleEvent = SingleLiveEvent<Boolean>()
    val profileActivityEvent = SingleLiveEvent<Intent>()

    /**
     * Copies the set into a new list, in the set's iteration order.
     */
    fun setProfileIds(pids: MutableSet<String>) {
        profileIds.value = ArrayList(pids)
    }

    /**
     * Attached to both launched coroutines, so a thrown exception never leaves isLoading stuck at
     * true.
     */
    private val exceptionHandler: CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                App.logException(exception)
                isLoading.postValue(false)
                errorEvent.postValue(exception as Exception)
            }
        }

    /**
     * A profile whose avatar is null produces no event, so tapping it does nothing.
     */
    fun openProfile(profile: ProfileBase) {
        if (profile.avatar != null) {
            profileActivityEvent.value =
                ProfileActivity.createIntent(app, profile.id, profile.username, false, false)
        }
    }

    fun toggleMenu() {
        menuToggleEvent.value = true
    }

    /**
     * The menu toggle is sent even when nothing is checked.
     */
    fun unblockSelected() {
        menuToggleEvent.value = true
        if (_selectedIds.isEmpty()) {
            return
        }
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            // postValue is used because this runs on an IO thread.
            isLoading.postValue(true)
            chat.unblockJids(_selectedIds, affinityRepository)
            isLoading.postValue(false)
        }

        // Written as soon as the job is launched, before the unblock finishes and whatever its
        // outcome.
        prefs.edit().putBoolean("force_reload_near", true).apply()
    }

    fun fetchProfiles(api: AppConfig, profilesToGet: List<String>) {
        if (isLoading.value == true) {
            return
        }
        if (profilesToGet.isEmpty()) {
            return
        }
        // The value setter requires the main thread, so this method must be called from it, as
        // getView does.
        isLoading.value = true
        // A copy: the adapter goes on changing its list while the request runs.
        val ids = profilesToGet.toList()
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            // For ids [a, b, c] the loop builds "a,b,c", with a comma before every id but the
            // first.
            val commaSepValues = StringBuilder()
            var isFirst = true
            for (userId in ids) {
                if (!isFirst) {
                    commaSepValues.append(",")
                }
                commaSepValues.append(userId)
                isFirst = false
            }
            val response: Response<Map<String, ProfileBase>> =
                api.api.getProfileSummaries(commaSepValues.toString())
            // On failure the error is logged and nothing is cached.
            if (!response.isSuccessful || response.body() == null) {
                ApiErrorLogger.handleError(response)
            } else {
                for (id in ids) {
                    var profile: ProfileBase
                    val profileMap = response.body()
                    // Both a missing key and a null value lead to the deleted placeholder.
                    if (profileMap!!.containsKey(id) && profileMap[id] != null) {
                        profile = profileMap[id]!!
                    } else {
                        // Ids missing from the response belong to deleted profiles
                        profile = Profile()
                        profile.id = id
                        profile.username = app.getString(R.string.profile_deleted)
                    }
                    App.putProfile(profile)
                }
            }
            // Loading is cleared and completion reported on both success and failure; an exception
            // clears loading in the handler and skips the completion report.
            isLoading.postValue(false)
            // Nothing in this class sets fetchDone back to false.
            fetchDone.postValue(true)
        }
    }
}
