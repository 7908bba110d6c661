/*
 * Backs a profile screen by holding the shown Profile and its Portfolio in LiveData and performing
 * the visit, like, unblock and chat actions on it. Profiles are looked up in the App-level cache
 * first, then fetched through affinityRepository. Each network call runs on Dispatchers.IO under
 * errorHandler, so a thrown failure ends as a cleared loading flag plus an exceptionEvent. Results
 * reach the UI through the LiveData fields and the SingleLiveEvent fields, which carry dialogs,
 * intents and messages. setProfile should run before the action methods so they target the
 * intended id, and App.profileSelf must be set throughout.
 */
package mobi.zalmerix.smax.ui.profile

import android.content.DialogInterface
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.safety.SingleLiveEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import message.CallSignaling
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ActionResult
import mobi.zalmerix.smax.entity.Portfolio
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.ui.certification.CertificationActivity
import mobi.zalmerix.smax.ui.chat.ChatActivity
import mobi.zalmerix.smax.ui.matchalert.MatchAlertActivity
import org.koin.core.component.inject
import profile.api.ApiErrorLogger
import profile.api.AppConfig
import app.dialog.ConfirmDialog
import retrofit2.Response
import viewmodel.BaseViewModel

/**
 * Implementing ProfileMediaAdapter.Listener lets the media adapter route ask-for-access taps to
 * onAskForAccess.
 */
class ProfileViewModel(val app: App) : BaseViewModel(app), ProfileMediaAdapter.Listener {

    /**
     * In sendLike only LIKE sets isLiked to true; DISLIKE and UNLIKE both leave it false.
     */
    enum class ProfileAction {
        LIKE, UNLIKE, DISLIKE
    }

    /**
     * Posted true by sendVisit when the visit call returns 404.
     */
    val profileDeletedEvent = SingleLiveEvent<Boolean>()

    /**
     * Carries the unblock and certification dialogs built here for the UI to show.
     */
    val dialogEvent = SingleLiveEvent<ConfirmDialog>()

    /**
     * Posted by onUserBlockEvent once a block-list change for the shown profile leaves it
     * unblocked.
     */
    val unblockMessage = SingleLiveEvent<String>()

    /**
     * Intents for the chat, certification and match-alert screens.
     */
    val navigationEvent = SingleLiveEvent<Intent>()

    /**
     * Set by requestUnblock when the profile is not blocked, so the UI can go ahead with its
     * action.
     */
    val actionEvent = SingleLiveEvent<Boolean>()

    /**
     * Filled only by errorHandler.
     */
    val exceptionEvent = SingleLiveEvent<Exception>()

    /**
     * Filled when unblockProfile throws.
     */
    val errorMessage = SingleLiveEvent<String>()

    /**
     * Filled by loadPortfolio.
     */
    val portfolio = MutableLiveData<Portfolio>()

    private var visitSent = false

    /**
     * Starts as an empty Profile(), so profile.value!! reads do not throw before setProfile;
     * actions taken that early use that default.
     */
    val profile = MutableLiveData<Profile>(Profile())
    /**
     * Badge text: the unread count as a string when positive, otherwise empty.
     */
    val matchCount = MutableLiveData("");

    /**
     * Starts true and is cleared when a load completes, when errorHandler runs or by
     * onUserBlockEvent.
     */
    val loading = MutableLiveData(true)

    /**
     * Passed as the third argument of visitProfile; empty unless a caller sets it.
     */
    var currentSource = "";

    // Logs uncaught coroutine errors and forwards them to the UI
    private val errorHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        // Runs on the failing coroutine's thread, hence postValue instead of setValue.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            App.logException(exception)
            loading.postValue(false)
            exceptionEvent.postValue(exception as Exception)
        }
    }

    /**
     * Uses setValue, so it must be called on the main thread. A cached Profile is shown here even
     * if incomplete, unlike in fetchProfile.
     */
    fun setProfile(profile: Profile) {
        // Requires App.profileSelf to be set. The user's own profile is always shown from
        // App.profileSelf and is never fetched.
        if (profile.id == App.profileSelf!!.id) {
            this.profile.setValue(App.profileSelf!!)
            loading.setValue(false)
        } else if (App.hasProfile(profile.id)) {
            val stored: Any? = App.getProfile(profile.id)
            if (stored != null && stored is Profile) {
                this.profile.setValue(stored as Profile?)
                loading.setValue(false)
            } else {
                // The cache holds this id but not as a Profile, so the passed profile is shown as
                // a placeholder while the full one is fetched.
                this.profile.value = profile
                loading.value = true
                fetchProfile(profile.id)
            }
        } else {
            this.profile.value = profile
            loading.value = true
            fetchProfile(profile.id)
        }
    }

    /**
     * fetchProfile re-checks the cache and returns early only when the cached entry has both
     * avatar and porfolioCounts, so an entry missing either is replaced by a network fetch.
     */
    fun fetchProfile(profileId: String) {
        loading.value = true
        // A cached profile is only reused when it is complete
        if (App.hasProfile(profileId)) {
            val stored: Any? = App.getProfile(profileId)
            if (stored != null && stored is Profile && stored.avatar != null && stored.porfolioCounts != null) {
                profile.postValue(stored as Profile?)
                loading.postValue(false)
                return
            }
        }
        viewModelScope.launch(Dispatchers.IO + errorHandler) {
            val response = affinityRepository.api.getProfile(
                App.profileSelf!!.id,
                profileId
            )
            if (response.isSuccessful) {
                profile.postValue(response.body())
                // Caches the fetched body so later setProfile calls for this id skip the network.
                App.putProfile(response.body()!!)
                loading.postValue(false)
            } else {
                // A 404 drops the cached copy so a deleted profile is not served from cache later.
                // handleError throws, so errorHandler clears loading.
                if (response.code() == 404)
                    App.removeProfile(profileId)
                ApiErrorLogger.handleError(response)
            }
        }
    }

    /**
     * Compares the local part of each JID in the event with the shown profile's id. If the list
     * holds the id twice, the unblock message is posted twice.
     */
    fun onUserBlockEvent(blockEvent: CallSignaling.BlockListEvent) {
        if (blockEvent.jids != null) {
            for (jid in blockEvent.jids!!) {
                if (jid.localpartOrNull != null) {
                    val profileId = jid.localpartOrNull.toString()
                    if (profileId == profile.value!!.id) {
                        // Clears the loading state that unblockProfile leaves set on success.
                        loading.postValue(false)
                        if (!CallSignaling.isBlocked(profile.value!!.id)) {
                            unblockMessage.postValue(app.getString(R.string.unblock_confirmation))
                        }
                    }
                }
            }
        }
    }

    /**
     * For a blocked profile, asks for confirmation first and unblocks only on the positive button;
     * otherwise signals actionEvent directly.
     */
    fun requestUnblock() {
        if (CallSignaling.isBlocked(profile.value!!.id)) {
            val unblockDialog = ConfirmDialog.newInstance(app.getString(
                R.string.confirm_unblock,
                profile.value!!.username
            ),
                app.getString(R.string.unblock),
                app.getString(R.string.cancel),
                { dialog: DialogInterface, which: Int -> unblockProfile() },
                { dialog: DialogInterface, which: Int -> dialog.dismiss() },
                true
            )
            dialogEvent.postValue(unblockDialog)
        } else {
            actionEvent.setValue(true)
        }
    }

    /**
     * On success, loading stays true until onUserBlockEvent reports the change for this profile.
     */
    private fun unblockProfile() {
        loading.value = true
        try {
            profileService.unblock(profile.value!!.id, affinityRepository)
        } catch (e: Exception) {
            App.logException(e)
            loading.value = false
            errorMessage.postValue(app.getString(R.string.error_server_chat_unreachable))
        }
    }

    /**
     * Resolved lazily by Koin the first time unblockProfile or requestUnblock uses it.
     */
    private val profileService: CallSignaling by inject()

    /**
     * With certification required, shows the certification dialog instead of opening chat.
     * Otherwise records a visit, then opens chat with both flags false.
     */
    fun onChatClick() {
        if (AppConfig.needCertification) {
            var text: String =
                app.getString(R.string.certification_mandatory_for_chat_with)
            // Inserts the username into the string resource's placeholder.
            text = String.format(text, profile.value!!.username)
            showCertificationDialog(text)
            return
        } else {
            sendVisit()
            navigationEvent.postValue(
                ChatActivity.createProfileChatIntent(
                    app,
                    profile.value!!,
                    false,
                    false
                )
            )
        }
    }

    /**
     * The positive button opens CertificationActivity and the negative one only dismisses.
     */
    private fun showCertificationDialog(text: String) {
        val certificationDialog = ConfirmDialog.newInstance(
            text,
            app.getString(R.string.ok),
            app.getString(R.string.later),
            { _: DialogInterface, _: Int ->
                navigationEvent.postValue(
                    Intent(
                        app,
                        CertificationActivity::class.java
                    )
                )

            },
            { dialog: DialogInterface, _: Int -> dialog.dismiss() },
            true
        )
        dialogEvent.postValue(certificationDialog)
    }

    /**
     * Toggles the like: a liked profile is sent DISLIKE, any other is sent LIKE.
     */
    fun onLikeClick() {
        if (AppConfig.needCertification) {
            var text: String =
                app.getString(R.string.certification_mandatory_for_like)
            text = String.format(text, profile.value!!.username)
            showCertificationDialog(text)
            return
        } else {
            if (profile.value!!.isLiked) {
                sendLike(profile.value!!.id, ProfileAction.DISLIKE)
            } else {
                sendLike(profile.value!!.id, ProfileAction.LIKE)
            }
        }
    }

    /**
     * If the coroutine throws, visitSent stays false, so a later call retries.
     */
    fun sendVisit() {
        // The visit is sent at most once per view model, and only for another user's profile.
        // visitSent is set only after the call returns, so two quick calls can both send it.
        if (!visitSent && !AppConfig.needCertification) {
            if (profile.value!!.id != App.profileSelf!!.id) {
                viewModelScope.launch(Dispatchers.IO + errorHandler) {
                    val response = affinityRepository.api.visitProfile(
                        App.profileSelf!!.id,
                        profile.value!!.id,
                        currentSource
                    )
                    if (!response.isSuccessful) {
                        // A 404 means the visited profile no longer exists, so it is removed from
                        // cache and the UI is notified through profileDeletedEvent.
                        if (response.code() == 404) {
                            App.removeProfile(profile.value!!.id)
                            profileDeletedEvent.postValue(true)
                        }
                    }
                    visitSent = true
                }
            }
        }
    }

    /**
     * Sets loading with value =, so it must be called on the main thread; the flag is cleared on
     * the IO thread at the end.
     */
    fun sendLike(userId: String, action: ProfileAction) {
        loading.value = true
        viewModelScope.launch(Dispatchers.IO + errorHandler) {
            val response: Response<ActionResult>
            val api = affinityRepository.api
            val selfProfile = App.profileSelf!!.id

            when (action) {
                ProfileAction.DISLIKE -> response =
                    api.dislikeProfile(selfProfile, userId, "profile")
                ProfileAction.UNLIKE -> response = api.unlike(selfProfile, userId, "profile")
                else -> response = api.likeProfile(selfProfile, userId, "profile")
            }

            if (response.isSuccessful) {
                val result = response.body()!!
                // Changes the instance held by the LiveData in place, then posts that same
                // instance to notify observers. For example, LIKE with isMatch true gives isLiked
                // true and isMatch true, and the match alert opens.
                val updatedProfile = profile.value!!
                updatedProfile.isLiked = action === ProfileAction.LIKE
                updatedProfile.isMatch = result.isMatch
                profile.postValue(updatedProfile)
                if (result.isMatch) {
                    navigationEvent.postValue(MatchAlertActivity.createIntent(app, profile.value!!.id))
                }
            } else {
                ApiErrorLogger.handleError(response)
            }
            // Runs after the else branch only if handleError returns, so the cached copy matches
            // what is shown.
            App.putProfile(profile.value!!)
            // Sets the reload_smaxes_lists flag and removes last_affinities_loading from prefs,
            // which marks the lists for a fresh load after a like or dislike.
            prefs.edit().putBoolean("reload_smaxes_lists", true)
                .remove("last_affinities_loading").apply()
            loading.postValue(false)
        }
    }

    /**
     * Reads whether the user has answered from repository and posts the profile only when
     * canAskForPrivatePictures actually changes.
     */
    fun refreshPrivatePictureAccess() {
        viewModelScope.launch(Dispatchers.IO + errorHandler) {
            val updatedProfile = profile.value!!
            val canAsk = repository.isAnsweredByUser(updatedProfile.id)
            if (updatedProfile.canAskForPrivatePictures != canAsk) {
                updatedProfile.canAskForPrivatePictures = canAsk
                profile.postValue(updatedProfile)
            }
        }
    }

    /**
     * Another user's profile gets the full portfolio with its ask-for-private state taken from
     * repository. The user's own profile gets a new Portfolio with private items allowed and
     * medias from getPortfolioItems.
     */
    fun loadPortfolio(profileId: String) {
        loading.setValue(true)
        viewModelScope.launch(Dispatchers.IO + errorHandler) {
            // This local Portfolio shadows the profile LiveData inside the coroutine and is used
            // only on the own-profile path.
            val profile = Portfolio()

            if (profileId != App.profileSelf!!.id) {
                val response = affinityRepository.api.getFullPortfolio(
                    App.profileSelf!!.id,
                    profileId
                )
                if (response.isSuccessful) {
                    val portfolio = response.body()!!
                    portfolio.setCanAskForPrivate(repository.isAnsweredByUser(profileId))
                    // The qualifier is needed because the local val portfolio shadows the field.
                    this@ProfileViewModel.portfolio.postValue(portfolio)
                } else {
                    ApiErrorLogger.handleError(response)
                }
                loading.postValue(false)
            } else {
                profile.isPrivateAllowed = true
                val response = affinityRepository.api.getPortfolioItems(
                    profileId
                )
                if (response.isSuccessful) {
                    profile.medias = response.body()
                    this@ProfileViewModel.portfolio.postValue(profile)
                } else {
                    ApiErrorLogger.handleError(response)
                }
                loading.postValue(false)
            }
        }
    }

    /**
     * For example, an unread count of 3 posts "3", and 0 posts "" so the badge text is empty.
     */
    fun loadMatchCount() {
        viewModelScope.launch(Dispatchers.IO + errorHandler) {
            val matches = repository.getUnreadCount(profile.value!!.id)
            if (matches > 0) {
                matchCount.postValue(matches.toString())
            } else {
                matchCount.postValue("")
            }
        }
    }

    /**
     * Ignores its parameter and acts on the shown profile. It opens chat with the last flag true
     * when private pictures can be asked for, otherwise with the first flag true.
     */
    override fun onAskForAccess(profile: Profile) {
        if (this.profile.value!!.canAskForPrivatePictures) {
            navigationEvent.postValue(
                ChatActivity.createProfileChatIntent(
                    app,
                    this.profile.value!!,
                    false,
                    true
                )
            )
        } else {
            navigationEvent.postValue(
                ChatActivity.createProfileChatIntent(
                    app,
                    this.profile.value!!,
                    true,
                    false
                )
            )
        }
    }
}
