/*
 * Loads profiles and portfolios from a remote API for a profile-browsing screen, sends like,
 * unlike and dislike actions, and puts certification or one-time confirm dialogs in front of the
 * first Next and Like taps. Results reach the UI only through LiveData and single-shot events:
 * toasts, activity intents, dialogs, flags and a fragment to refresh. Every coroutine it launches
 * runs on Dispatchers.IO with the shared ErrorHandler, so a thrown exception is logged and posted
 * to toastEvent. Preferences hold a loading timestamp, the one-time dialog flags, the explore
 * settings and a reload flag set after each action.
 */
package app.home

import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.dialog.ConfirmDialog
import app.safety.SingleLiveEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import message.CallSignaling
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ActionResult
import mobi.zalmerix.smax.entity.Portfolio
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.entity.ProfileBase
import mobi.zalmerix.smax.ui.certification.CertificationActivity
import mobi.zalmerix.smax.ui.chat.ChatActivity
import mobi.zalmerix.smax.ui.home.FilterActivity
import mobi.zalmerix.smax.ui.matchalert.MatchAlertActivity
import mobi.zalmerix.smax.ui.profile.ProfileMediaAdapter
import profile.api.ApiErrorLogger
import profile.api.AppConfig
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import viewmodel.BaseViewModel

class ZappingViewModel(val app: App) : BaseViewModel(app), ProfileMediaAdapter.Listener {

    private val errorEvent = SingleLiveEvent<Any>()

    val toastEvent = SingleLiveEvent<Exception>()
    val startActivityEvent = SingleLiveEvent<Intent>()
    val dialogEvent = SingleLiveEvent<ConfirmDialog>()
    /**
     * Starts as false so the non-null read in loadAffinities never fails, and it serves as the
     * guard against overlapping affinity requests.
     */
    val loadingState = MutableLiveData(false)
    val affinitiesList = MutableLiveData<ArrayList<Profile>>()
    val firstLikeEvent = SingleLiveEvent<Boolean>()
    val firstNextEvent = SingleLiveEvent<Boolean>()
    val proceedEvent = SingleLiveEvent<Boolean>()
    val refreshEvent = SingleLiveEvent<Fragment>()
    /**
     * Stays empty until loadExploreAddress sets either a place or one of two fallback labels.
     */
    val exploreAddress = MutableLiveData("")

    /* Logs coroutine failures and forwards them to the UI. */
    private val exceptionHandler =
        ErrorHandler(
            CoroutineExceptionHandler,
            this
        )

    /**
     * Fetches the full portfolio of profileId for the signed-in user and records whether private
     * pictures may be requested, based on repository.isAnsweredByUser. The callback runs on the IO
     * thread, so it must switch threads before touching views. An unsuccessful response goes only
     * to ApiErrorLogger, and the callback is not called.
     */
    fun loadPortfolio(
        profileId: String,
        callback: PortfolioCallback
    ) {
        viewModelScope.launch(
            Dispatchers.IO + exceptionHandler
        ) {
            val result = affinityRepository.api.getFullPortfolio(App.profileSelf!!.id, profileId)
            if (result.isSuccessful) {
                val portfolio = result.body()!!
                portfolio.setCanAskForPrivate(repository.isAnsweredByUser(profileId))
                callback.onPortfolioLoaded(profileId, portfolio)
            } else {
                ApiErrorLogger.handleError(result)
            }
        }
    }


    fun loadAffinities() {

        // The timestamp is written before the guard, so it is updated even when the call returns
        // early.
        prefs.edit().putLong("last_affinities_loading", System.currentTimeMillis()).apply()

        /* Avoid double nw requests. */
        if (loadingState.value!!)
            return

        // Set with setValue on the calling thread, so a second call made before the coroutine
        // starts already sees true. Because setValue is used, this must be called on the main
        // thread.
        loadingState.value = true

        viewModelScope.launch(
            Dispatchers.IO + exceptionHandler
        ) {

            // The finally clears the loading flag whether the request returns or throws. A thrown
            // exception still escapes to ErrorHandler, and no list is posted.
            val result = try {
                affinityRepository.api.getAffinities(App.profileSelf!!.id, 1)
            } finally {
                loadingState.postValue(false)
            }

            // Each blocked profile is dropped, and each kept profile is also cached through
            // App.putProfile. For example, 5 results with 2 blocked post a list of 3.
            if (result.isSuccessful) {
                val profiles = result.body()!!
                val filtered = ArrayList<Profile>()
                /* Skip blocked profiles. */
                profiles.forEach { profile ->
                    if (!CallSignaling.isBlocked(profile.id)) {
                        filtered.add(profile)
                        App.putProfile(profile)
                    }
                }
                affinitiesList.postValue(filtered)
            } else ApiErrorLogger.handleError(result)
        }
    }

    /**
     * When certification is required, proceedEvent is set and the certification dialog replaces
     * the normal flow.
     */
    fun onNextClicked(profile: Profile) {
        // With AppConfig.needCertification set, firstNextEvent is never fired here; only the certification
        // dialog is shown.
        if (AppConfig.needCertification) {
            proceedEvent.value = true
            showCertificationDialog(profile)
            return
        }

        // The flag is saved when the dialog is shown, not when it is confirmed, so pressing cancel
        // still means the dialog never appears again.
        if (!prefs.getBoolean("zapping_first_next_dialog_shown", false))
            showFirstNextDialog(DialogInterface.OnClickListener { _, _ ->
                firstNextEvent.setValue(true)
            })
        else
            firstNextEvent.setValue(true)
    }

    /**
     * Works like onNextClicked but uses its own preference key and fires firstLikeEvent.
     */
    fun onLikeClicked(profile: Profile) {
        if (AppConfig.needCertification) {
            proceedEvent.value = true
            showCertificationDialog(profile)
            return
        }

        if (!prefs.getBoolean("zapping_first_smax_dialog_shown", false))
            showFirstLikeDialog(DialogInterface.OnClickListener { _, _ ->
                firstLikeEvent.setValue(true)
            })
        else
            firstLikeEvent.setValue(true)

    }

    fun refreshFeed() {
        // Each call posts a new fragment instance, so the observer receives a fresh fragment
        // rather than a reused one.
        refreshEvent.postValue(NearProfilesFragment.FACTORY.newInstance(1, true))
    }

    fun openFilter() {
        startActivityEvent.value = Intent(app, FilterActivity::class.java)
    }

    /**
     * If explore is disabled, shows the around-me label. If it is enabled, shows the saved
     * address, or the elsewhere label when the address is blank after trimming: "  " trims to
     * empty and gives the elsewhere label.
     */
    fun loadExploreAddress() {
        if(prefs.getBoolean("explore_enabled",false)) {
            val address = prefs.getString("explore_address", "")!!
            if (TextUtils.isEmpty(address.trim { it <= ' ' }))
                exploreAddress.value = app.getString(R.string.elsewhere)
            else
                exploreAddress.value = address
        }
        else{
            exploreAddress.value = app.getString(R.string.around_me)
        }
    }

    /**
     * Sends one API call chosen by action. Only LIKE can lead to a result shown in the UI, a
     * match-alert activity posted from the IO thread. The profile is cached and the reload flag is
     * set after the request whether or not it succeeded, unless an exception ends the coroutine
     * first.
     */
    fun performAction(profile: Profile, action: ProfileAction) {

        viewModelScope.launch(
            Dispatchers.IO + exceptionHandler
        ) {
            val api = affinityRepository.api
            val selfId = App.profileSelf!!.id
            val peerId = profile.id
            when (action) {

                ProfileAction.LIKE -> {
                    val result = api.likeProfile(selfId, peerId, "affinity")
                    if (result.isSuccessful) {
                        // The body is cast to ActionResult. If the cast fails, the exception goes
                        // to ErrorHandler and the caching steps below are skipped.
                        val isMatch = (result.body()!! as ActionResult).isMatch
                        if (isMatch)
                            startActivityEvent.postValue(
                                MatchAlertActivity.createIntent(
                                    app,
                                    profile.id
                                )
                            )
                    } else {
                        ApiErrorLogger.handleError(result)
                    }
                }

                ProfileAction.UNLIKE -> {
                    val result = api.unlike(selfId, peerId, "affinity")
                    if (!result.isSuccessful) ApiErrorLogger.handleError(result)
                }

                ProfileAction.DISLIKE -> {
                    val result = api.dislikeProfile(selfId, peerId, "affinity")
                    if (!result.isSuccessful) ApiErrorLogger.handleError(result)
                }
            }

            // Both steps run for all three actions.
            App.putProfile(profile)
            prefs.edit().putBoolean("reload_smaxes_lists", true).apply()
        }
    }

    /**
     * Opens the chat for this profile. Which pair of boolean flags is passed depends on
     * canAskForPrivatePictures, and the two pairs are mirror images of each other.
     */
    override fun onAskForAccess(profile: Profile) {
        if (profile.canAskForPrivatePictures) {
            startActivityEvent.setValue(
                ChatActivity.createProfileChatIntent(
                    app,
                    profile,
                    false,
                    true
                )
            )
        }
        else {
            startActivityEvent.setValue(
                ChatActivity.createProfileChatIntent(
                    app,
                    profile,
                    true,
                    false
                )
            )
        }
    }

    /**
     * Puts the profile's username into the message. The positive button opens
     * CertificationActivity, and the second button has no listener of its own.
     */
    private fun showCertificationDialog(profile: Profile) {
        val confirm: ConfirmDialog =
            ConfirmDialog.newInstance(
                String.format(
                    app.getString(R.string.certification_mandatory_for_zapping),
                    profile.username
                ),
                app.getString(R.string.ok),
                app.getString(R.string.later),
                DialogInterface.OnClickListener { _, _ ->
                    startActivityEvent.setValue(
                        Intent(
                            app,
                            CertificationActivity::class.java
                        )
                    )
                },
                null,
                "",
                null, true
            )
        dialogEvent.setValue(confirm)
    }

    /**
     * The positive button runs poListener, which fires firstNextEvent. The cancel button sets
     * proceedEvent and then closes the dialog.
     */
    private fun showFirstNextDialog(poListener: DialogInterface.OnClickListener) {
        prefs.edit().putBoolean("zapping_first_next_dialog_shown", true).apply()
        val confirm = ConfirmDialog.newInstance(
            "",
            app.getString(R.string.zapping_first_dislike_confirm_title),
            app.getString(R.string.zapping_first_dislike_confirm_button),
            app.getString(R.string.cancel),
            poListener,
            DialogInterface.OnClickListener { dialog, _ ->
                proceedEvent.value = true
                dialog.dismiss()
            },
            true
        )
        dialogEvent.setValue(confirm)
    }

    /**
     * Mirrors showFirstNextDialog with the like texts and the zapping_first_smax_dialog_shown key.
     * The positive button runs poListener, which fires firstLikeEvent.
     */
    private fun showFirstLikeDialog(poListener: DialogInterface.OnClickListener) {
        prefs.edit().putBoolean("zapping_first_smax_dialog_shown", true).apply()
        val confirm = ConfirmDialog.newInstance(
            "",
            app.getString(R.string.zapping_first_like_confirm_title),
            app.getString(R.string.zapping_first_like_confirm_button),
            app.getString(R.string.cancel),
            poListener,
            DialogInterface.OnClickListener { dialog, _ ->
                proceedEvent.value = true
                dialog.dismiss()
            },
            true
        )
        dialogEvent.setValue(confirm)
    }

    /**
     * LIKE and DISLIKE each have their own API call, and UNLIKE calls api.unlike. Only LIKE checks
     * the response body.
     */
    enum class ProfileAction {
        LIKE,
        UNLIKE,
        DISLIKE
    }

    /**
     * Registered under the CoroutineExceptionHandler key, so coroutines launched with it hand
     * their uncaught exceptions here. The exception is posted because this may run on a background
     * thread.
     */
    class ErrorHandler(
        key: CoroutineExceptionHandler.Key, private val viewModel: ZappingViewModel
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            App.logException(exception)
            viewModel.toastEvent.postValue(exception as Exception)
        }
    }

    /**
     * onPortfolioLoaded is called from the IO coroutine in loadPortfolio, only after a successful
     * response.
     */
    interface PortfolioCallback {
        fun onPortfolioLoaded(profileId: String, portfolio: Portfolio)
    }

}
