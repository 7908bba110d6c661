/*
 * Holds the state behind the affinity screens: three paged profile lists, a loading flag that
 * gates network work, and one-shot events for messages, errors and navigation intents. loadPage
 * fetches the next page of one list on the IO dispatcher and posts the result back. sendDislikes
 * sends the ids in selectedProfiles, then removes the confirmed profiles from lists 0 and 1. Both
 * set loading to true on the calling thread and clear it with postValue, either at the end or in
 * the exception handler, so a call made while loading is true is ignored. The open methods only
 * post an Intent to navigation.
 */
package app.ixtalia

import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.safety.SingleLiveEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import message.CallSignaling
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.DislikeProfilesList
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.ui.MainActivity
import mobi.zalmerix.smax.ui.chat.ChatActivity
import mobi.zalmerix.smax.ui.premium.PremiumActivity
import mobi.zalmerix.smax.ui.profile.ProfileActivity
import profile.api.ApiErrorLogger
import viewmodel.BaseViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class AffinitiesViewModel(private val app: App) : BaseViewModel(app) {
    companion object
    val messages = SingleLiveEvent<String>()
    val errors = SingleLiveEvent<Exception>()
    val navigation = SingleLiveEvent<Intent>()
    val loading = MutableLiveData<Boolean>()
    val refreshing = MutableLiveData(false)
    val selectedPage = MutableLiveData<Int>()
    val reloadRequest = SingleLiveEvent<Boolean>()
    /**
     * sendDislikes sends the ids of these values, and matches the keys against the ids in the
     * server's reply.
     */
    val selectedProfiles: MutableMap<String, Profile> = HashMap()

    /**
     * Indexed by page: 1 is filled by getLikes, 2 by getLikesMe, and 0 (or any other index) by
     * getMatches.
     */
    val pageLists = arrayOf(
        MutableLiveData<ArrayList<Profile>>(),
        MutableLiveData<ArrayList<Profile>>(),
        MutableLiveData<ArrayList<Profile>>())

    /**
     * pageCounts holds how many pages of each list have been requested, and pageHasMore turns
     * false once a page comes back empty; a reload resets both.
     */
    private var pageCounts = arrayOf(0, 0, 0)
    private var pageHasMore = arrayOf(true, true, true)
    /**
     * Shared by both launches, so a thrown exception still clears loading and reaches the errors
     * event.
     */
    private val exceptionHandler: CoroutineExceptionHandler = MatchesExceptionHandler(this)

    init {
        loading.value = false
    }

    fun openProfile(profile: Profile) {
        navigation.value = ProfileActivity.createProfileIntent(app, profile)
    }

    fun openHome() {
        val intent = Intent(app, MainActivity::class.java)
        intent.putExtra("selected_page", 1)
        intent.putExtra("home_selected_page", 1)
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
        // activities above it are finished.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        navigation.value = intent
    }

    fun sendDislikes() {
        // Blocks a second send, and also a send while a page is loading, because both share one
        // flag.
        if (loading.value == true) {
            return
        } else {
            loading.value = true
            viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
                val dislikeList = DislikeProfilesList()
                for (entry in selectedProfiles.entries) {
                    dislikeList.addProfileId(entry.value.id)
                }

                val response = affinityRepository.api.updateDislikes(App.profileSelf!!.id, dislikeList)
                // On failure, selectedProfiles and the lists are left as they were.
                if (response.isSuccessful && response.body() != null) {
                    val success = response.body()!!
                    val removed = HashSet<String>()

                    // Mark the confirmed profiles as no longer liked
                    for (entry in success.to!!.entries) {
                        // Only ids the server marked true, and that are still selected, are
                        // updated. For example, a reply of {a: true, b: false} with a and b
                        // selected removes only a.
                        if (entry.value && selectedProfiles.containsKey(entry.key)) {
                            val profile = selectedProfiles[entry.key]!!
                            profile.isLiked = false
                            profile.isMatch = false
                            App.putProfile(profile)
                            removed.add(profile.id)
                        }
                    }
                    // Drop them from pages 0 and 1
                    removeProfiles(0, removed)
                    removeProfiles(1, removed)
                } else {
                    ApiErrorLogger.handleError(response)
                }

                refreshing.postValue(false)
                loading.postValue(false)
            }
        }
    }

    private class MatchesExceptionHandler(private val vm: AffinitiesViewModel) :
        CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, e: Throwable) {
            App.logException(e)
            // loading is cleared here because the end of the coroutine is skipped; refreshing is
            // not reset on this path.
            vm.loading.postValue(false)
            vm.errors.postValue(e as Exception)
        }
    }

    fun setSelectedPage(page: Int) {
        selectedPage.value = page
    }

    fun requestReload() {
        reloadRequest.value = true
    }

    fun clearSelectedProfiles() {
        selectedProfiles.clear()
        refreshing.value = false
    }

    fun loadPage(selfProfile: Profile, page: Int, reload: Boolean) {
        if (reload) {
            // The counters are reset before the loading check, so they are reset even when the
            // fetch itself is skipped.
            pageHasMore[page] = true
            pageCounts[page] = 0
        }
        if (loading.value != true && pageHasMore[page]) {
            loading.value = true

            viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
                // Incremented before the request, so the first request after a reload asks for
                // page 1, the next for page 2, and so on.
                pageCounts[page] += 1
                App.log("MatchesFragment", "requesting page $page ${pageCounts[page]}")
                val response = when(page)  {
                    1 ->
                        affinityRepository.api.getLikes(selfProfile.id, pageCounts[page], 1)
                    2 ->
                        affinityRepository.api.getLikesMe(selfProfile.id, pageCounts[page], 1)
                    else ->
                        affinityRepository.api.getMatches(selfProfile.id, pageCounts[page], 1)
                }
                // Unless reloading, the current list object is extended in place and posted back, not copied.
                val profiles: ArrayList<Profile> = if (reload) ArrayList() else (pageLists[page].value ?: ArrayList())
                if (response.isSuccessful && response.body() != null) {
                    val profilesPage = response.body()

                    // Only an empty or null page ends paging. If every profile on a page is
                    // filtered out as blocked, pageHasMore stays true.
                    if (profilesPage != null && profilesPage.size > 0) {
                        for (profile in profilesPage) {
                            // Profiles for which CallSignaling.isBlocked is true are neither shown
                            // nor passed to App.putProfile.
                            if (!CallSignaling.isBlocked(profile.id)) {
                                profiles.add(profile)
                                App.putProfile(profile)
                            }
                        }
                    } else {
                        pageHasMore[page] = false
                    }

                    App.log("MatchesFragment", "post " + profiles.size)

                    pageLists[page].postValue(profiles)
                } else {
                    ApiErrorLogger.handleError(response)
                }

                loading.postValue(false)
            }
        }
    }

    fun openChat(profile: Profile) {
        navigation.value = ChatActivity.createProfileChatIntent(app, profile, false, false)
    }

    /**
     * Edits the list object currently held by the LiveData in place, then posts that same object
     * so observers redraw.
     */
    private fun removeProfiles(page: Int, removed: Set<String>) {
        val profiles = pageLists[page].value!!

        val iterator = profiles.iterator()
        while (iterator.hasNext()) {
            if (removed.contains(iterator.next().id)) {
                iterator.remove()
            }
        }

        pageLists[page].postValue(profiles)
    }

    fun openPremium() {
        navigation.value = PremiumActivity.newIntent(app, true, R.layout.premium_diapo_smaxed)
    }
}
