/*
 * Asks the server to open a certification request for a profile and uploads a resized
 * certification photo. Results and failures go to observers through LiveData. Both methods set
 * loading on the calling thread and do the network work on the IO dispatcher. They then post a
 * result or error and clear loading. The upload needs a certification request id supplied by the
 * caller.
 */
package app.profile

import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.safety.DimensionUtils
import app.safety.SingleLiveEvent
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.CertificationRequestResult
import mobi.zalmerix.smax.entity.ProfileSelf
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import profile.api.ApiErrorException
import profile.api.ApiErrorLogger
import profile.api.AppConfig
import java.io.File
import java.io.IOException
import java.util.UUID

class CertificationViewModel(
    val app: App
) : AndroidViewModel(app) {
    /**
     * One-shot events: validationError carries the server's message text, and requestError carries
     * any other exception.
     */
    val validationError = SingleLiveEvent<String>()
    val requestError = SingleLiveEvent<Exception>()
    /**
     * Starts false. It is set with value on the caller's thread and cleared with postValue from
     * the background coroutine.
     */
    val loading = MutableLiveData<Boolean>().apply {
        value = false
    }
    val username = MutableLiveData<String>()
    val avatarUrl = MutableLiveData<String>()
    val uploadResult = MutableLiveData<String>()
    val certificationRequest = MutableLiveData<CertificationRequestResult>()

    fun requestCertification(profileSelf: ProfileSelf, api: AppConfig) {
        // These are filled from the passed profile before the network call. avatarUrl keeps its
        // previous value when the profile has no avatar.
        username.value = profileSelf.username
        if (profileSelf.avatar != null) {
            avatarUrl.value = profileSelf.avatar!!.url
        }
        loading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val response = api.api.requestCertification(profileSelf.id)
                // A successful status with an empty body is still routed to handleError.
                if (response.isSuccessful && response.body() != null) {
                    certificationRequest.postValue(response.body())
                } else {
                    ApiErrorLogger.handleError(response)
                }
            } catch (e: ApiErrorException) {
                // ApiErrorException carries a displayable message in details. Any other failure is
                // forwarded whole through requestError.
                validationError.postValue(e.details)
            } catch (e: Exception) {
                requestError.postValue(e)
            }
            // Reached after success and after every caught failure, so loading always ends false.
            loading.postValue(false)
        }
    }

    fun uploadCertificationPicture(
        profileSelf: ProfileSelf,
        api: AppConfig,
        certificationRequestId: String,
        picture: Uri
    ) {
        loading.value = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A random name in the cache directory keeps concurrent uploads from sharing a
                // temp file.
                val tempFile = File(app.cacheDir, UUID.randomUUID().toString())
                // Resize into a temp file, then copy it back over the picture
                try {
                    DimensionUtils.resizeImage(
                        app,
                        picture, tempFile.path,
                        app.resources.getInteger(R.integer.pictures_profile_max_width),
                        app.resources.getInteger(R.integer.pictures_profile_max_height)
                    )
                    // Overwrites the file at the picture's path with the resized image, so the
                    // upload below sends the resized version.
                    DimensionUtils.copyFile(tempFile.path, picture.path)
                } catch (e: IOException) {
                    // Resize or copy failures are only logged and never reach requestError.
                    // loading is cleared here because the early return skips the reset at the end.
                    App.logException(e)
                    loading.postValue(false)
                    return@launch
                } finally {
                    // Runs on both the normal path and the early return.
                    tempFile.delete()
                }
                val response = api.api.updateCertificationPhoto(
                    profileSelf.id,
                    certificationRequestId,
                    File(picture.path).asRequestBody("image/jpeg".toMediaType())
                )
                // Only a body with isOk and status "moderation_pending" counts as success.
                // Anything else is logged and passed to handleError.
                if (response.isSuccessful && response.body() != null && response.body()!!.isOk && response.body()!!.status == "moderation_pending") {
                    uploadResult.postValue(response.body()!!.photo!!.url)
                } else {
                    FirebaseCrashlytics.getInstance().log(response.errorBody().toString())
                    ApiErrorLogger.handleError(response)
                }
            } catch (e: Exception) {
                App.logException(e)
                requestError.postValue(e)
            }
            loading.postValue(false)
        }
    }
}
