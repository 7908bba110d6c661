/*
 * Holds the state of the visitors screen and performs its one network load. loadVisitors fetches
 * visitors on an IO coroutine, drops blocked ones and caches the rest through App.putProfile. It
 * then posts the list, together with the empty, access and upsell flags, to LiveData the screen
 * observes. Failures thrown inside that coroutine go to ErrorHandler, which clears loading and
 * posts errorEvent. The open methods build Intents and emit them through navigationEvent for the
 * screen to start.
 */
package app.visitors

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
import mobi.zalmerix.smax.entity.ProfileBase
import mobi.zalmerix.smax.entity.ProfileSelf
import mobi.zalmerix.smax.entity.Visitor
import mobi.zalmerix.smax.ui.certification.CertificationActivity
import mobi.zalmerix.smax.ui.chat.ChatActivity
import mobi.zalmerix.smax.ui.premium.PremiumActivity
import mobi.zalmerix.smax.ui.profile.ProfileActivity
import profile.api.ApiErrorLogger
import retrofit2.Response
import viewmodel.BaseViewModel

class VisitsPresenter(private val app: App) :
    BaseViewModel(app) {

    /**
     * Each state pairs a private MutableLiveData with a getter that returns the same object, so
     * observers and writers share one instance.
     */
    private val loadingState: MutableLiveData<Boolean> = MutableLiveData(false)
    val loadingLiveData: MutableLiveData<Boolean>
        get() = loadingState

    private val visitorsState : MutableLiveData<MutableList<Visitor>> = MutableLiveData(mutableListOf())
    val visitorsLiveData: MutableLiveData<MutableList<Visitor>>
        get() = visitorsState

    private val emptyState : MutableLiveData<Boolean> = MutableLiveData(false)
    val emptyLiveData: MutableLiveData<Boolean>
        get()= emptyState

    private val upsellState : MutableLiveData<Boolean> = MutableLiveData(false)
    val upsellLiveData: MutableLiveData<Boolean>
        get()= upsellState

    private val canUseState : MutableLiveData<Boolean> = MutableLiveData(false)
    val canUseLiveData: MutableLiveData<Boolean>
        get() = canUseState

    val messageEvent = SingleLiveEvent<String>()
    val errorEvent = SingleLiveEvent<Exception>()
    val navigationEvent = SingleLiveEvent<Intent>()

    /**
     * Created with the CoroutineExceptionHandler key, so it fills the exception-handler slot of
     * the launch context and uncaught failures reach this presenter's errorEvent.
     */
    private val exceptionHandler = ErrorHandler(CoroutineExceptionHandler, this)

    /**
     * Grants access to subscribers, or otherwise to certified female users. For example, a
     * certified female non-subscriber gets true, and an uncertified one gets false.
     */
    fun hasFullAccess(): Boolean {

        return if (App.profileSelf != null && App.profileSelf!!.isSubscriber) {

            true
        } else {

            "f" == App.profileSelf!!.gender && App.profileSelf!!.isCertified
        }
    }

    val isFemaleViewer: Boolean
        get() = "f" == App.profileSelf!!.gender

    fun loadVisitors(selfProfile: ProfileSelf) {

        // Set synchronously with value, which LiveData allows only on the main thread. Everything
        // inside the coroutine uses postValue instead, because it runs on Dispatchers.IO.
        loadingState.value = true
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val result: Response<List<Visitor>> = affinityRepository.api.getVisitors(selfProfile.id, 1)
            if (result.isSuccessful && result.body() != null) {

                val visitors: MutableList<Visitor> = mutableListOf()
                for (visitor in result.body() ?: emptyList<Visitor>()) {

                    // Blocked visitors are neither shown nor cached.
                    if (!CallSignaling.isBlocked(visitor.id)) {

                        visitors.add(visitor)
                        App.putProfile(visitor)
                    }
                }

                visitorsState.postValue(visitors)
                // With no visitors, only the empty flag changes, and canUse and upsell keep their
                // previous values. Otherwise the two are set as opposites; a subscriber, for
                // example, gets canUse true and upsell false.
                if (visitors.size == 0) {

                    emptyState.postValue(true)
                } else {
                    emptyState.postValue(false)
                    canUseState.postValue(hasFullAccess())
                    upsellState.postValue(!hasFullAccess())
                }
            } else {
                // An unsuccessful response goes to ApiErrorLogger without posting to
                // visitorsState, so the previous list stays on screen. Loading is still cleared
                // below.
                ApiErrorLogger.handleError(result)
            }
            // Reached after the success branch; on an error, ErrorHandler clears it.
            loadingState.postValue(false)
        }
    }

    fun openCertification() {

        // Assigning navigationEvent.value requires the main thread, so these open methods must be
        // called there, as they are from the adapter's click handlers.
        navigationEvent.value = Intent(app, CertificationActivity::class.java)
    }

    fun openChat(profile: ProfileBase) {

        val intent: Intent = ChatActivity.createProfileChatIntent(app, profile, false, false)
        navigationEvent.value = intent
    }

    fun openPremium() {

        val intent: Intent = PremiumActivity.newIntent(app, true, R.layout.premium_diapo_visites)
        navigationEvent.value = intent
    }

    fun openProfile(profile: ProfileBase) {

        // Profiles without an avatar open nothing; the tap is ignored without any message.
        if (profile.avatar != null) {
            val intent: Intent = ProfileActivity.FACTORY.createIntent(app,
                profile.id, profile.username, false, false
            )
            navigationEvent.value = intent
        }
    }

}
