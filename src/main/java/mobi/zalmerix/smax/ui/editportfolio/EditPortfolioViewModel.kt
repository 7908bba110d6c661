/*
 * Backs a screen for editing the signed-in user's portfolio: it loads the public and private media
 * items, flips an item's visibility, uploads photos, videos and the profile photo, deletes items,
 * and reports results through LiveData and single-shot events. Network calls run in viewModelScope
 * on Dispatchers.IO with one shared PortfolioExceptionHandler. The loading flag is shared state:
 * the guarded entry points return early while it is true, and each job posts it back to false.
 * pickMode, set by onPickModeClicked, chooses where uploadPicture and uploadVideo send media.
 * After a fetch, the media go into the cached App.profileSelf, and the lists are then read back
 * from it.
 */
package mobi.zalmerix.smax.ui.editportfolio

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import java.io.File
import java.util.UUID
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Portfolio
import mobi.zalmerix.smax.entity.PortfolioItem
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.entity.SwitchAvatarResult
import mobi.zalmerix.smax.ui.authorizedusers.AuthorizedUsersActivity
import mobi.zalmerix.smax.ui.webview.WebViewActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import profile.api.ApiErrorLogger
import profile.api.AppConfig
import app.safety.DimensionUtils
import app.safety.SingleLiveEvent
import viewmodel.BaseViewModel

class EditPortfolioViewModel(val app: App) : BaseViewModel(app) {

    val toastMessage = MutableLiveData<String?>()
    val errorEvent = SingleLiveEvent<Exception>()
    val navigationEvent = SingleLiveEvent<Intent>()
    val publicMedias = MutableLiveData<List<PortfolioItem>?>()
    val privateMedias = MutableLiveData<List<PortfolioItem>?>()
    val progressMessage = MutableLiveData<String?>()
    /**
     * Fires when the synthetic avatar item from getAvatarItem, which has no id, is clicked.
     */
    val localItemEvent: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()
    val deleteItemEvent = SingleLiveEvent<PortfolioItem>()
    val mediasLoaded = MutableLiveData<Boolean>()
    /**
     * Posted true after a visibility toggle or an avatar upload succeeds.
     */
    val itemUpdated = MutableLiveData<Boolean?>()
    val avatarUpdated = SingleLiveEvent<Boolean>()
    val certificationRequired = SingleLiveEvent<Boolean>()
    val notificationPrompt: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()
    val loading = MutableLiveData<Boolean>()
    val modeChangeEvent = SingleLiveEvent<Int>()
    /**
     * Set by the video scan in loadPortfolio, and by uploadVideo when notifications are disabled.
     */
    var isVideoUnavailable = false

    // 1: profile photo, 2: public portfolio, 3: private portfolio
    var pickMode = 0
    var isPaused = true
    /**
     * Shared by every launch, so any failure resets loading and progressMessage and reports
     * through errorEvent.
     */
    private val exceptionHandler: PortfolioExceptionHandler

    init {
        exceptionHandler = PortfolioExceptionHandler(this)
        // Starts false so the first guarded call, such as syncMediaLists or retryLoad, is not
        // rejected.
        loading.value = false
    }

    /**
     * Has no loading guard of its own. Callers either set loading true first or are jobs that
     * already hold it, and this method posts loading false when it finishes.
     */
    private fun loadPortfolio() {
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val f0Response = affinityRepository.api.getPortfolioItems(
                App.profileSelf!!.id
            )
            if (f0Response.isSuccessful && f0Response.body() != null) {
                val portfolio = Portfolio()
                portfolio.isPrivateAllowed = true
                // The body is cast to a list. setMedias then fills the profile's publicMedias and
                // privateMedias, which are read back below.
                portfolio.medias = f0Response.body() as List<PortfolioItem>?
                App.profileSelf?.setMedias(portfolio)
                publicMedias.postValue(App.profileSelf!!.publicMedias)
                privateMedias.postValue(App.profileSelf!!.privateMedias)
                mediasLoaded.postValue(true)
                // Reset before the scan, so the flag clears once every video is available.
                isVideoUnavailable = false

                // Flag the portfolio when a video is not available yet
                for (item in portfolio.medias!!) {
                    // One pending video is enough: for example, a photo, an available video and an
                    // unavailable video give true.
                    if (item.isVideo() && !item.isVideoAvailable()) {
                        isVideoUnavailable = true
                    }
                }
            } else {
                ApiErrorLogger.handleError(f0Response)
            }
            loading.postValue(false)
        }
    }

    /**
     * Replaces the avatar with a photo from the public list, then deletes the portfolio item that
     * the switch response names as itemNewId, and reloads.
     */
    private fun switchAvatarToPhoto() {
        loading.value = true
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            var avatarItem: PortfolioItem? = null
            // The loop does not break, so the last non-video item wins. For [photo A, video B,
            // photo C], C becomes the avatar.
            for (publicItem in publicMedias.value!!) {
                if (!publicItem.isVideo()) {
                    avatarItem = publicItem
                }
            }
            // With no public photo, the job clears loading and returns without calling the API.
            if (avatarItem == null) {
                loading.postValue(false)
                return@launch  // This return is inside a lambda
            }
            val apiResponse = affinityRepository.api.switchAvatar(
                App.profileSelf!!.id,
                avatarItem.type!!,
                avatarItem.id!!
            )
            if (apiResponse.isSuccessful) {
                App.profileSelf!!.avatar =
                    (apiResponse.body()!! as SwitchAvatarResult).avatar
                val deleteResponse = affinityRepository.api.deletePortfolioItem(
                    App.profileSelf!!.id,
                    avatarItem.type!!,
                    (apiResponse.body()!! as SwitchAvatarResult).itemNewId!!
                )
                if (deleteResponse.isSuccessful) {
                    loading.postValue(false)
                    // The reload posts loading false again when it ends.
                    loadPortfolio()
                } else {
                    ApiErrorLogger.handleError(deleteResponse)
                }
            } else {
                ApiErrorLogger.handleError(apiResponse)
            }
            loading.postValue(false)
        }
    }

    /**
     * Items without an id are skipped, so the synthetic avatar item never counts as a photo.
     */
    fun hasNonVideoItems(): Boolean {
        if (publicMedias.value != null) {
            for (item in publicMedias.value!!) {
                if (item.id != null && !item.isVideo()) {
                    return true
                }
            }
        }
        return false
    }

    fun syncMediaLists() {
        // When the cached profile already holds every public and private item,
        // use those lists instead of reloading the portfolio
        if (App.profileSelf!!.publicMedias.size == App.profileSelf!!.porfolioCounts.getPublicTotal() &&
            App.profileSelf!!.privateMedias.size == App.profileSelf!!.porfolioCounts.getPrivateTotal()
        ) {
            publicMedias.postValue(App.profileSelf!!.publicMedias)
            privateMedias.postValue(App.profileSelf!!.privateMedias)
            mediasLoaded.postValue(true)
            return
        }

        // Checked only after the cache shortcut, so cached lists are posted even while a load is
        // running.
        if (loading.value == true) {
            return
        }
        loading.value = true
        loadPortfolio()
    }

    /**
     * A certification requirement takes precedence over the tag. A Boolean tag of true selects
     * mode 2 (public) and false selects mode 3 (private). A null tag changes nothing.
     */
    fun onPickModeClicked(view: View) {
        if (AppConfig.needCertification) {
            certificationRequired.value = true
        } else if (view.tag != null) {
            pickMode = if (view.tag as Boolean) 2 else 3
            modeChangeEvent.value = pickMode
        }
    }

    fun togglePublic(view: View) {
        val item = view.tag as PortfolioItem
        // Only the flipped flag is set on this new item, and it is sent as the update body for the
        // item's type and id.
        val updatedItem = PortfolioItem()
        updatedItem.isPublic = !item.isPublic
        // The limit applies to the destination list. For example, a private item cannot go public
        // when 8 public items already exist.
        if (updatedItem.isPublic && App.profileSelf!!.publicMedias.size >= 8) {
            toastMessage.value = app.getString(R.string.max_public_pictures_reached)
            return
        }
        if (!updatedItem.isPublic && App.profileSelf!!.privateMedias.size >= 8) {
            toastMessage.value = app.getString(R.string.max_private_pictures_reached)
            return
        }
        // The limit checks run before this guard, so the toast can appear even while another job
        // is loading.
        if (loading.value == true) {
            return
        }
        loading.value = true
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val f0Response = affinityRepository.api.updatePortfolioItem(
                App.profileSelf!!.id,
                item.type!!,
                item.id!!,
                updatedItem
            )
            if (f0Response.isSuccessful && f0Response.body() != null) {
                loading.postValue(false)
                // The local item is changed only after the server accepts the update.
                item.isPublic = !item.isPublic

                // Update cached portfolio lists
                val f0Refresh = affinityRepository.api.getPortfolioItems(
                    App.profileSelf!!.id
                )
                if (f0Refresh.isSuccessful && f0Refresh.body() != null) {
                    val portfolio = Portfolio()
                    portfolio.isPrivateAllowed = true
                    portfolio.medias = f0Refresh.body() as List<PortfolioItem>?
                    App.profileSelf?.setMedias(portfolio)
                }
                itemUpdated.postValue(true)
                loading.postValue(false)
            } else {
                ApiErrorLogger.handleError(f0Response)
                loading.postValue(false)
            }
        }
    }

    /**
     * Only emits the tagged item. Nothing is deleted until deleteItem receives it.
     */
    fun requestDelete(view: View) {
        if (view.tag != null) {
            val item = view.tag as PortfolioItem
            deleteItemEvent.value = item
        }
    }

    fun onItemClicked(view: View) {
        if (view.getTag(R.id.portfolio_item_tag) != null) {
            val item =
                view.getTag(R.id.portfolio_item_tag) as PortfolioItem
            // A null id marks the synthetic avatar item, which has no fullscreen page.
            if (item.id == null) {
                // Handle click on local avatar image
                localItemEvent.value = true
                return
            }
            navigationEvent.value =
                EditPortfolioFullscreenActivity.createIntent(
                    app, item.id
                )
        }
    }

    /**
     * Same guard as syncMediaLists, but it always fetches instead of using the cache.
     */
    fun retryLoad() {
        if (loading.value == true) {
            return
        }
        loading.value = true
        loadPortfolio()
    }

    fun openAuthorizedUsers() {
        navigationEvent.value =
            Intent(
                app,
                AuthorizedUsersActivity::class.java
            )
    }

    fun openRules() {
        navigationEvent.value =
            WebViewActivity.newIntent(
                app, app.getString(R.string.rules_url), "mon_profil", "guide_photos"
            )
    }

    /**
     * Resizes the picture into a cache file named with a random UUID, uploads it as JPEG, and sets
     * the returned avatar on the cached profile. Unlike uploadPicture, it does not reload the
     * portfolio.
     */
    fun uploadAvatar(photoUri: Uri) {
        // Copy, resize, and upload chosen picture
        progressMessage.value = app.getString(R.string.send_picture_progress)
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val photoFile = File(app.cacheDir, UUID.randomUUID().toString())
            DimensionUtils.resizeImage(
                app, photoUri, photoFile.path,
                app.resources.getInteger(R.integer.pictures_profile_max_width),
                app.resources.getInteger(R.integer.pictures_profile_max_height)
            )
            val f0Response = affinityRepository.api.updateProfilePhoto(
                App.profileSelf!!.id,
                photoFile.asRequestBody("image/jpeg".toMediaType())
            )
            // The temp file is removed before the response is checked, so it is also removed when
            // the upload fails. A resize or upload exception skips this line.
            photoFile.delete()
            progressMessage.postValue(null)
            if (f0Response.isSuccessful && f0Response.body() != null) {
                // This method never sets loading true. It only clears it.
                loading.postValue(false)
                App.profileSelf?.avatar = (f0Response.body()!! as Profile).avatar
                avatarUpdated.postValue(true)
                itemUpdated.postValue(true)
            } else {
                ApiErrorLogger.handleError(f0Response)
            }
        }
    }

    /**
     * pickMode is read inside the coroutine, so the value at launch decides the target. For
     * example, mode 3 gives isPublic false and sends "0". Any mode other than 2, including 0, also
     * uploads as private.
     */
    fun uploadPicture(photoUri: Uri) {
        // Mode 1 replaces the profile photo
        if (pickMode == 1) {
            uploadAvatar(photoUri)
            return
        }

        // Copy, resize, and upload chosen picture
        progressMessage.value = app.getString(R.string.send_picture_progress)
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val action = pickMode
            val isPublic = action == 2
            val photoFile = File(app.cacheDir, UUID.randomUUID().toString())
            DimensionUtils.resizeImage(
                app, photoUri, photoFile.path,
                app.resources.getInteger(R.integer.pictures_profile_max_width),
                app.resources.getInteger(R.integer.pictures_profile_max_height)
            )
            val f0Response = affinityRepository.api.addPortfolioPhoto(
                App.profileSelf!!.id, photoFile.asRequestBody("image/jpeg".toMediaType()),
                (if (isPublic) "1" else "0").toRequestBody("text/plain".toMediaType())
            )
            photoFile.delete()
            progressMessage.postValue(null)
            if (f0Response.isSuccessful && f0Response.body() != null) {
                loading.postValue(false)
                loadPortfolio()
            } else {
                ApiErrorLogger.handleError(f0Response)
            }
        }
    }

    fun uploadVideo(videoUri: Uri) {
        progressMessage.value = app.getString(R.string.send_video_progress)
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val action = pickMode
            val isPublic = action == 2
            // The video is sent straight from the Uri's path, without resizing or a temporary
            // copy, and the file is not deleted.
            val videoFile = File(videoUri.path)
            val f0Response = affinityRepository.api.addPortfolioVideo(
                App.profileSelf!!.id,
                videoFile.asRequestBody("video/mp4".toMediaType()),
                (if (isPublic) "1" else "0").toRequestBody("text/plain".toMediaType())
            )
            progressMessage.postValue(null)
            if (f0Response.isSuccessful && f0Response.body() != null) {
                loading.postValue(false)
                loadPortfolio()
                // With notifications disabled, flag the pending video and ask to enable them
                if (!NotificationManagerCompat.from(app)
                        .areNotificationsEnabled()
                ) {
                    isVideoUnavailable = true
                    notificationPrompt.postValue(true)
                }
            } else {
                ApiErrorLogger.handleError(f0Response)
            }
        }
    }

    /**
     * The guard comes first, so neither the avatar switch nor a deletion starts while a job is
     * loading.
     */
    fun deleteItem(item: PortfolioItem) {
        if (loading.value == true) {
            return
        }

        // An item without id stands for the current avatar:
        // switch the avatar to a photo of the public portfolio instead
        if (item.id == null) {
            switchAvatarToPhoto()
            return
        }

        // Delete the item from the portfolio, then reload the portfolio
        loading.value = true
        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            val f0Response = affinityRepository.api.deletePortfolioItem(
                App.profileSelf!!.id,
                item.type!!,
                item.id!!
            )
            if (f0Response.isSuccessful && f0Response.body() != null) {
                loading.postValue(false)
                loadPortfolio()
            } else {
                ApiErrorLogger.handleError(f0Response)
            }
            // Runs after both branches. On success, loadPortfolio also posts false later.
            loading.postValue(false)
        }
    }

    /**
     * Builds a public photo item from the cached avatar with a null id. That null id is the marker
     * that onItemClicked, deleteItem and hasNonVideoItems check for.
     */
    fun getAvatarItem(): PortfolioItem? {
        if (App.profileSelf != null && App.profileSelf!!.avatar != null) {
            val item = PortfolioItem()
            item.id = null
            item.type = "photo"
            item.isPublic = true
            item.urls = App.profileSelf!!.avatar!!
            return item
        }
        return null
    }

    /**
     * Attached to every launch in this class: any failure is logged and posted to errorEvent; the
     * cast assumes the throwable is an Exception. loading and progressMessage are cleared here, so
     * a failed job does not block the guarded entry points or leave progress shown.
     */
    class PortfolioExceptionHandler(private val viewModel: EditPortfolioViewModel) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        /**
         * Can run on a worker thread, which is why every update here uses postValue.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            App.logException(exception)
            viewModel.progressMessage.postValue(null)
            viewModel.loading.postValue(false)
            viewModel.errorEvent.postValue(exception as Exception)
        }
    }
}
