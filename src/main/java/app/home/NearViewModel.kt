/*
 * Backs the nearby-profiles screen. It works out the location mode from shared preferences, pages
 * near profiles from the API into the local repository, and routes a pending client message to the
 * right screen. refreshLocation restores the saved page state and picks either around-me or an
 * explore point, and loadNearProfiles later reads that point to choose its endpoint. Loading runs
 * on the IO dispatcher and reports through LiveData, single-shot events and an EventBus
 * LoadedEvent. Exceptions thrown inside it go to one handler that clears isLoading.
 */
package app.home

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import profile.api.ApiErrorLogger
import com.google.android.gms.maps.model.LatLng
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.safety.SingleLiveEvent
import message.CallSignaling
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ClientMessage
import mobi.zalmerix.smax.entity.ListFilterByPreferences
import mobi.zalmerix.smax.entity.NearProfile
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.entity.ResultSet
import mobi.zalmerix.smax.ui.home.FilterActivity
import mobi.zalmerix.smax.ui.webview.WebViewActivity
import org.greenrobot.eventbus.EventBus
import viewmodel.BaseViewModel

class NearViewModel(val app: App) : BaseViewModel(app) {
    /**
     * Resolved from Koin only on first access; each load then reads its getters afresh while
     * building the request.
     */
    val filter: ListFilterByPreferences by lazy { getKoin().get() }
    val intentEvent = SingleLiveEvent<Intent>()
    val clientMessage = MutableLiveData<ClientMessage?>()
    val dialogEvent = SingleLiveEvent<Fragment>()
    /**
     * Set only by refreshLocation; while null, loadNearProfiles uses the around-me endpoint even
     * if explore is enabled in preferences.
     */
    private var exploreLatLng: LatLng? = null

    val isLoading = MutableLiveData(false)

    private val signalEvent = SingleLiveEvent<Any>()

    class LoadedEvent
    @Suppress("MemberVisibilityCanBePrivate")
    val errorEvent = SingleLiveEvent<Exception>()
    @Suppress("MemberVisibilityCanBePrivate")
    val loadingEvent = SingleLiveEvent<Boolean>()

    val locationLabel = MutableLiveData<String>("")
    val locationMode = MutableLiveData(1)

    /**
     * Restored in refreshLocation and written back after each successful page; loadNearProfiles
     * never advances currentPage, so the caller must raise it before requesting the next page.
     */
    var currentPage = 1
    var hasMore = true

    fun handleClientMessageUrl() {
        val clientMessage = clientMessage.value
        if (clientMessage != null && !TextUtils.isEmpty(clientMessage.url)) {
            val uri = Uri.parse(clientMessage.url)
            // A null message or empty URL does nothing. The app's own scheme goes to
            // App.handleUrl, the service host or a subdomain opens in WebViewActivity, and
            // anything else leaves the app through ACTION_VIEW. Because of the dotted suffix, a
            // lookalike such as xservice.example matches neither host test.
            if (uri.scheme == "smax") {
                // In-app deep link
                App.handleUrl(app, clientMessage.url!!)
            } else if (uri.host == "service.example" || uri.host?.endsWith(".service.example") == true) {
                val intent = WebViewActivity.newIntent(app, clientMessage.url, "", "")
                intentEvent.value = intent
            } else {
                intentEvent.value = Intent(Intent.ACTION_VIEW, uri)
            }
        }
    }

    fun openFilter() {
        intentEvent.postValue(Intent(app, FilterActivity::class.java))
    }

    fun openUpsell() {
        dialogEvent.postValue(ZappingFragment())
    }

    fun refreshLocation() {
        val message = App.clientMessage
        if (message != null) {
            showClientMessage(message)
        } else {
            clearClientMessage()
        }

        currentPage = prefs.getInt("load_near_current_page", 1)
        hasMore = prefs.getBoolean("load_near_has_more", true)

        // Explore mode without stored coordinates is switched off
        if (prefs.getBoolean("explore_enabled", false) &&
            prefs.getString("explore_latitude", "0.0") ==
            "0.0" &&
            prefs.getString("explore_longitude", "0.0") == "0.0"
        ) {
            // Runs only when both stored coordinates are the string "0.0". With just one of them
            // at "0.0", explore stays on and that axis becomes 0.0 below.
            prefs.edit().putBoolean("explore_enabled", false).apply()
        }

        if (prefs.getBoolean("explore_enabled", false)) {
            val address = prefs.getString("explore_address", "")!!
            // Emptiness is tested on the trimmed address, but the untrimmed one is shown: "  "
            // falls back to the elsewhere string, while " Lyon " is displayed with its spaces.
            locationLabel.value = address.trim().let {
                if (TextUtils.isEmpty(it)) {
                    app.getString(R.string.elsewhere)
                } else {
                    address
                }
            }
            exploreLatLng = LatLng(
                prefs.getString("explore_latitude", "0.0")!!.toDouble(),
                prefs.getString("explore_longitude", "0.0")!!.toDouble()
            )
            locationMode.value = 4
        } else {
            locationLabel.value = app.getString(R.string.around_me)
            locationMode.value = 1
            exploreLatLng = null
        }
    }

    fun showClientMessage(message: ClientMessage) {
        // Each message has its own flag key; id 42 reads "client_message_seen42", the key
        // markClientMessageSeen writes. An already seen message leaves clientMessage as it was
        // rather than clearing it.
        val canShow = !prefs.getBoolean("client_message_seen" + message.id, false)
        if (canShow) {
            clientMessage.value = message
        }
    }

    fun clearClientMessage() {
        clientMessage.value = null
    }

    /**
     * Runs off the main thread, hence postValue, and resets isLoading so the guard in
     * loadNearProfiles does not block later calls.
     */
    private val exceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            App.logException(exception)
            isLoading.postValue(false)
            errorEvent.postValue(exception as Exception)
        }
    }

    fun loadNearProfiles() {
        // Needs a signed-in profile with a non-empty id and no load in flight. isLoading is set
        // before the coroutine starts, so a second call in between is rejected.
        App.profileSelf.let { me ->
            if (me != null && me.id.isNotEmpty() && isLoading.value!! == false) {
                isLoading.value = true
                viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
                    // Both endpoints send the same filter mapping: online and certifiedOnly become
                    // 1 or are omitted as null, an empty hereFor is omitted, and gender is sent
                    // only when it is "f" or "m".
                    val apiResponse =
                        if (!prefs.getBoolean("explore_enabled", false) || exploreLatLng == null) {
                            affinityRepository.api.getNearProfiles(
                                    App.profileSelf!!.id, currentPage,
                                    filter.getAgesRange(), fullData = 1, online = if (filter.getOnline()) 1 else null,
                                    hereFor = if (TextUtils.isEmpty(filter.getHereFor())) null else filter.getHereFor(),
                                    gender = if (filter.getGender() == "f" || filter.getGender() == "m") filter.getGender() else null,
                                    maxDistance = filter.getMaxDistance(
                                        app.resources.getInteger(R.integer.filter_min_distance)
                                    ), sort = filter.sortBy, backend = filter.backend,
                                    certifiedOnly = if (filter.certified) 1 else null
                            )
                        } else {
                            affinityRepository.api.getNearProfilesByLocation(
                                    App.profileSelf!!.id, exploreLatLng!!.latitude, exploreLatLng!!.longitude,
                                    currentPage, filter.getAgesRange(), fullData = 1, online = if (filter.getOnline()) 1 else null,
                                    hereFor = if (TextUtils.isEmpty(filter.getHereFor())) null else filter.getHereFor(),
                                    gender = if (filter.getGender() == "f" || filter.getGender() == "m") filter.getGender() else null,
                                    maxDistance = filter.getMaxDistance(
                                        app.resources.getInteger(R.integer.filter_min_distance)
                                    ), sort = filter.sortBy, backend = filter.backend,
                                    certifiedOnly = if (filter.certified) 1 else null
                            )
                        }

                    if (apiResponse.isSuccessful) {
                        val profileSet: ResultSet<*>? = apiResponse.body()
                        hasMore = profileSet!!.hasMore
                        // The first page replaces the whole stored list and stamps the load time;
                        // later pages append to it.
                        if (currentPage == 1) {
                            repository.deleteNearProfiles()
                            prefs.edit().putLong("near_last_loading_ts", System.currentTimeMillis()).apply()
                        }
                        // Persisted before the rows are written, so refreshLocation resumes from
                        // this page and hasMore value.
                        prefs.edit().putBoolean("load_near_has_more", hasMore)
                                .putInt("load_near_current_page", currentPage).apply()
                        val dataLen = profileSet.data.size
                        @Suppress("MemberVisibilityCanBePrivate")
                        for (i in 0 until dataLen) {
                            val profile: Profile = (profileSet.data[i] as NearProfile).profile!!
                            profile.distance = (profileSet.data[i] as NearProfile).distance
                            // Profiles for which CallSignaling.isBlocked returns true are
                            // neither saved nor inserted, so a page can hold fewer rows than the
                            // response returned.
                            if (!CallSignaling.isBlocked(profile.id)) {
                                App.putProfile(profile)
                                // The key is the page followed by the index padded to six digits.
                                // Page 2, index 15 gives "2000015", so rows sort by page, then
                                // position. Blocked profiles leave gaps in the keys.
                                val sort = String.format("%d%06d", currentPage, i).toLong()
                                repository.saveNearProfile(sort, profile)
                            }
                        }
                        // Success is signalled three ways: loadingEvent, isLoading turning false,
                        // and a LoadedEvent on the default EventBus.
                        loadingEvent.postValue(true)
                        isLoading.postValue(false)
                        EventBus.getDefault().post(LoadedEvent())
                    } else {
                        // The response goes only to ApiErrorLogger; the stored list, hasMore and
                        // the saved page stay as they were.
                        ApiErrorLogger.handleError(apiResponse)
                    }
                }
            }
        }
    }

    /**
     * Writes the key that showClientMessage checks, then clears clientMessage so observers stop
     * showing it.
     */
    fun markClientMessageSeen() {
        // Uses the pending message's id, not the one currently shown; it fails if
        // App.clientMessage is null.
        prefs.edit().putBoolean("client_message_seen" + App.clientMessage!!.id, true).apply()
        clearClientMessage()
    }
}
