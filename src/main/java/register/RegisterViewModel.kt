/*
 * Drives a registration flow in which the screen observes LiveData and one-shot events from this
 * view model to show dialogs, pickers and errors, and the view model edits the shared
 * App.profileSelf in response. attachActivity must run first: it sets up the location client and
 * points profile at the same object as App.profileSelf, so gender and birth-date edits reach the
 * upload. ensureLocation gets a usable position and then calls uploadProfile, which resizes the
 * picture and posts a multipart profile. When the server returns a profile, submitProfile resets
 * filters, tags push and analytics, and fires profileSaved.
 */
package register

import android.Manifest
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.text.TextUtils
import android.widget.DatePicker
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.firebase.analytics.FirebaseAnalytics
import com.wonderpush.sdk.WonderPush
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.safety.SafetyVerifier
import app.safety.DimensionUtils
import utils.ValidationUtils
import app.safety.SingleLiveEvent
import app.dialog.ConfirmDialog
import app.dialog.DatePickerFragment
import app.dialog.ListDialog
import app.dialog.CguFragment
import profile.api.ApiErrorLogger
import mobi.zalmerix.Smax.api.ProfileModeratedException
import profile.api.ApiErrorException
import mobi.zalmerix.Smax.api.DeviceBannedException
import mobi.zalmerix.Smax.api.SessionAlreadyExistsException
import profile.api.ServerException
import profile.api.UnauthorizedException
import viewmodel.BaseViewModel
import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import java.util.UUID
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.ListFilterByPreferences
import mobi.zalmerix.smax.entity.ProfileSelf
import mobi.zalmerix.smax.entity.ServerLocation
import mobi.zalmerix.smax.ui.register.RegisterActivity
import org.json.JSONObject

/**
 * Also serves as the date-set listener for the birth-date picker, so onDateSet receives the chosen
 * day.
 */
class RegisterViewModel(val app: App) : BaseViewModel(app), android.app.DatePickerDialog.OnDateSetListener {

    /**
     * Starts at 1 and is not changed anywhere in this class.
     */
    val step = MutableLiveData<Int>(1)

    val profile = MutableLiveData<ProfileSelf>()
    private var fusedLocationClient: FusedLocationProviderClient? = null

    /**
     * SingleLiveEvent delivers each fragment to observers once, so a dialog is not shown again
     * when the screen is recreated.
     */
    val dialog = SingleLiveEvent<Fragment>()
    private val birthDatePickerEvent = SingleLiveEvent<Boolean>()
    val navigation = SingleLiveEvent<Fragment>()
    val birthDateError = SingleLiveEvent<String>()
    val cameraPick = SingleLiveEvent<Boolean>()
    val galleryPick = SingleLiveEvent<Boolean>()
    val locationRequest = SingleLiveEvent<LocationRequest>()
    val locationPermissionRequest = SingleLiveEvent<Boolean>()
    val profileSaved = SingleLiveEvent<Boolean>()
    val picturePolicyAccepted = SingleLiveEvent<Boolean>()

    val pictureMissing = MutableLiveData<Boolean>(false)
    /**
     * Starts as null rather than false, so observers can tell that nothing has been set yet.
     */
    val maleEnabled = MutableLiveData<Boolean>(null)
    val femaleEnabled = MutableLiveData<Boolean>(null)
    val maleSelected = MutableLiveData<Boolean>(false)
    val femaleSelected = MutableLiveData<Boolean>(false)
    /**
     * The non-null assertion relies on maleSelected starting at false and never being set to null.
     */
    private val isMaleSelected: Boolean
        get() = maleSelected.value!!
    private val isFemaleSelected: Boolean
        get() = femaleSelected.value!!
    val locationMissing = MutableLiveData<Boolean>(false)
    val locating = MutableLiveData<Boolean>(false)
    val loading = MutableLiveData<Boolean>(false)
    /**
     * Observers may read this, but only this class can replace the LiveData instance.
     */
    var errorMessage = MutableLiveData<String>()
        private set
    val lastException = MutableLiveData<Exception>()
    val pictureUri = MutableLiveData<Uri?>()

    /**
     * Passing the CoroutineExceptionHandler companion as the key makes this element act as the
     * handler for any coroutine launched with it.
     */
    private val exceptionHandler = CoroutineErrorHandler(CoroutineExceptionHandler, this)

    private val lastLocationCallback = LastLocationCallback()

    /**
     * Sets pictureMissing in both branches, so the missing-picture flag clears once a URI has been
     * chosen.
     */
    fun validatePicture(): Boolean {
        return if (pictureUri.value == null) {
            pictureMissing.value = true
            false
        } else {
            pictureMissing.value = false
            true
        }
    }

    /**
     * Starts device verification with the flag false, then creates the fused location client;
     * requestLocationUpdates does nothing until this has run. It seeds the profile location from
     * the last known App.location.
     */
    fun attachActivity(activity: RegisterActivity) {
        val safetyVerifier = SafetyVerifier(App.getDeviceUid(app), activity, affinityRepository, prefs)
        safetyVerifier.startDeviceVerification(false)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity)
        App.initSelfProfile(app)
        App.profileSelf!!.location = ServerLocation(App.location.latitude, App.location.longitude)
        // profile holds a reference to App.profileSelf itself, not a copy, so setMale, setFemale
        // and onDateSet change the object that is later uploaded.
        profile.value = App.profileSelf!!
    }

    fun updateMaleEnabled(enabled: Boolean) {
        // Stores the inverse of the argument, so passing true disables the male option.
        maleEnabled.value = !enabled
    }

    fun showPictureRules() {
        // The positive action fires picturePolicyAccepted, and the view reacts to that event.
        val dialog = ConfirmDialog.newInstance(app.getString(R.string.choose_picture_carefully), app.getString(R.string.picture_rules), app.getString(R.string.ok_got_it), "", { _, _ -> picturePolicyAccepted.value = true }, null, true)
        this.dialog.postValue(dialog)
    }

    fun showBirthDatePicker() {
        birthDatePickerEvent.postValue(true)

        // When there is no stored birth date, the picker starts at today minus min_age years. For
        // example, with min_age 18 on 5 March 2024 the default is 5 March 2006.
        var cal: Calendar? = App.profileSelf!!.birthDate
        if (cal == null) {
            cal = GregorianCalendar()
            cal.timeInMillis = System.currentTimeMillis()
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - app.resources.getInteger(R.integer.min_age))
        }
        // Calendar.MONTH is zero-based, so March is formatted as 2 in the year-month-day string.
        val frag = DatePickerFragment.newInstance(app.getString(R.string.birth_date), String.format(Locale.US, "%d-%d-%d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)))
        frag.setDateSetListener(this)
        dialog.value = frag
    }

    fun showTerms() {
        dialog.value = CguFragment()
    }

    /**
     * Each enabled flag is the inverse of its selected flag. Location and upload start only when a
     * picture exists and both the male and female flags are selected.
     */
    fun selectChatHereFor() {
        App.profileSelf!!.hereFor = "chat"
        maleEnabled.value = !isMaleSelected
        femaleEnabled.value = !isFemaleSelected
        if (validatePicture() && isMaleSelected && isFemaleSelected)
            ensureLocation()
    }

    fun setMale() {
        // The apply changes the shared profile right away, while postValue notifies observers
        // later on the main thread.
        profile.postValue(profile.value!!.apply { gender = "m" })
    }

    fun setFemale() {
        profile.postValue(profile.value!!.apply { gender = "f" })
    }

    fun updateFemaleEnabled(enabled: Boolean) {
        femaleEnabled.value = !enabled
    }

    fun checkLocationProviders(locationManager: LocationManager) {
        // If either the network or the GPS provider is on, one update is requested and stored by
        // LastLocationCallback. Otherwise the request is handed to the view through
        // locationRequest.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            requestLocationUpdates(lastLocationCallback)
        else
            locationRequest.value = createLocationRequest()
    }

    /**
     * This is a loop: when no location is known, the callback stores the fix and calls
     * ensureLocation again, which then reaches uploadProfile.
     */
    fun ensureLocation() {
        locating.postValue(true)
        if (App.profileSelf!!.location == null) {
            locationMissing.postValue(true)
            requestLocationUpdates(object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    App.log("RegisterViewModel", "onLocationResult")
                    val location = locationResult.lastLocation!!
                    App.location = location
                    App.profileSelf!!.location = ServerLocation(location.latitude, location.longitude)
                    locationMissing.postValue(false)
                    ensureLocation()
                }
            })
        } else {
            // A 0.0 / 0.0 position is treated as invalid and requested again
            if (App.profileSelf!!.location!!.latitude == 0.0 && App.profileSelf!!.location!!.longitude == 0.0) {
                App.log("RegisterViewModel", "location is 0.0 0.0")
                locationMissing.postValue(false)
                errorMessage.value = app.getString(R.string.invalid_location)
                locating.postValue(false)
                requestLocationUpdates(lastLocationCallback)
            } else {
                uploadProfile()
            }
        }
    }

    /**
     * Only coarse-location permission is checked. Without it the view is asked through
     * locationPermissionRequest, and no updates are requested.
     */
    private fun requestLocationUpdates(callback: LocationCallback) {
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient?.requestLocationUpdates(createLocationRequest(), callback, Looper.getMainLooper())
        } else {
            locationPermissionRequest.postValue(true)
        }
    }

    private fun uploadProfile() {
        loading.postValue(true)
        // Running on Dispatchers.Main allows the LiveData .value setters inside the coroutine.
        // Anything not caught below goes to CoroutineErrorHandler.
        viewModelScope.launch(Dispatchers.Main + exceptionHandler) {
            val uid = App.getHashedDeviceUid(app)
            var imgFile: File? = null
            if (pictureUri.value != null) {
                try {
                    // A random UUID name in the cache directory keeps each resized copy in a
                    // separate file.
                    imgFile = File(app.cacheDir, UUID.randomUUID().toString())
                    DimensionUtils.resizeImage(app, pictureUri.value, imgFile.path,
                            app.resources.getInteger(R.integer.pictures_profile_max_width),
                            app.resources.getInteger(R.integer.pictures_profile_max_height))
                } catch (e: IOException) {
                    App.logException(e)
                    errorMessage.postValue(app.getString(R.string.error_invalid_picture))
                    loading.value = false
                    locating.value = false
                    return@launch
                }
            }

            try {
                // The arguments are positional and must match the order of createProfile's
                // parameters. Each value goes as a text/plain part, the notification booleans are
                // encoded as "1" or "0", and the picture is sent as image/jpeg.
                val response = affinityRepository.api.createProfile(
                                        App.profileSelf!!.username.toRequestBody("text/plain".toMediaType()),
                                        uid.toRequestBody("text/plain".toMediaType()),
                                        App.profileSelf!!.birthdateString.toRequestBody("text/plain".toMediaType()),
                                        App.profileSelf!!.gender.toRequestBody("text/plain".toMediaType()),
                                        App.profileSelf!!.hereFor.toRequestBody("text/plain".toMediaType()),
                                        App.profileSelf!!.device.uid!!.toRequestBody("text/plain".toMediaType()),
                                        App.profileSelf!!.device.type!!.toRequestBody("text/plain".toMediaType()),
                                        App.profileSelf!!.location!!.longitude.toString().toRequestBody("text/plain".toMediaType()),
                                        App.profileSelf!!.location!!.latitude.toString().toRequestBody("text/plain".toMediaType()),
                                        "auto".toRequestBody("text/plain".toMediaType()),
                                        (if (App.profileSelf!!.notificationsSettings!!.messageReceived) "1" else "0").toRequestBody("text/plain".toMediaType()),
                                        (if (App.profileSelf!!.notificationsSettings!!.matches) "1" else "0").toRequestBody("text/plain".toMediaType()),
                                        (if (App.profileSelf!!.notificationsSettings!!.news) "1" else "0").toRequestBody("text/plain".toMediaType()),
                                        imgFile!!.asRequestBody("image/jpeg".toMediaType()))

                // The temporary image is deleted only after createProfile returns.
                imgFile?.delete()
                if (response.isSuccessful) {
                    App.profileSelf = response.body()
                    App.clientMessage = App.profileSelf!!.clientMessage
                    submitProfile()
                } else
                    ApiErrorLogger.handleError(response)
            } catch (e: UnauthorizedException) {
                App.profileSelf = affinityRepository.api.getSession().body()
                submitProfile()
            } catch (e: ServerException) {
                errorMessage.value = e.serverMessage
            } catch (e: ApiErrorException) {
                App.logException(e)
                errorMessage.value = app.getString(R.string.validation_error)
            } catch (e: DeviceBannedException) {
                // App banni
                errorMessage.value = app.getString(R.string.device_banned)
            } catch (e: SessionAlreadyExistsException) {
                App.profileSelf = affinityRepository.api.getSession().body()
                submitProfile()
            } catch (e: ProfileModeratedException) {
                errorMessage.value = app.getString(R.string.profile_moderated)  //L'utilisateur a été modéré en barre d'erreur
            } catch (e: Exception) {
                App.logException(e)
                errorMessage.value = app.getString(R.string.error_server_api_unreachable)
            }

            // This is reached after every caught outcome and clears both busy flags.
            loading.value = false
            locating.value = false
        }
    }

    /**
     * The checks run in order and only the first failure is reported. The trimmed username is
     * copied into App.profileSelf just before navigating to the terms screen.
     */
    fun validateProfile() {
        if (TextUtils.isEmpty(profile.value!!.username)) {
            errorMessage.value = app.getString(R.string.username_mandatory)
        } else if (!ValidationUtils.isValidUsername(profile.value!!.username)) {
            errorMessage.value = app.getString(R.string.username_format_error)
        } else if (profile.value!!.birthDate == null) {
            errorMessage.value = app.getString(R.string.birth_date_mandatory)
        } else if (profile.value!!.gender.isEmpty()) {
            errorMessage.value = app.getString(R.string.gender_mandatory)
        } else {
            App.profileSelf!!.username = profile.value!!.username.trim()
            navigation.value = TermsFragment()
        }
    }

    /**
     * Clears the stored list filters before writing defaults based on the new profile's age. It
     * tags the push profile with the server id and records gender in analytics.
     */
    private fun submitProfile() {
        ListFilterByPreferences(prefs).clear()

        saveDefaultFilters()

        val tags = JSONObject()
        tags.put("string_profile_id", App.profileSelf!!.id)
        WonderPush.putProperties(tags)

        loading.value = false

        val analytics = FirebaseAnalytics.getInstance(app)
        analytics.setUserProperty("profile_gender", App.profileSelf!!.gender)

        // The city lookup runs on its own thread, so profileSaved fires without waiting for it.
        fetchCityFromLocation()

        profileSaved.value = true
    }

    private fun fetchCityFromLocation() {
        // Geocoder lookups block, so they run on a new thread. One result is requested, and any
        // exception is logged instead of being shown to the user.
        Thread { val geocoder = Geocoder(app)
            try {
                val list = geocoder.getFromLocation(App.profileSelf!!.location!!.latitude, App.profileSelf!!.location!!.longitude, 1);
                if ((list?.size?:0) > 0) {
                    list?.get(0)?.locality?.let {
                        if (it != null && it != "null") {
                            FirebaseAnalytics.getInstance(app).setUserProperty("city", it)
                        }
                    }
                }
            } catch (e: Exception) {
                App.logException(e)
            }
        }.start()
    }

    private fun saveDefaultFilters() {
        val res = app.resources

        // The age range is the profile age plus or minus 10, clamped to the app's limits. For
        // example, at age 25 with limits 18 and 99, the range is 18 to 35.
        val fromAge = Math.max(res.getInteger(R.integer.min_age), App.profileSelf!!.age - 10)
        val toAge = Math.min(res.getInteger(R.integer.max_age), App.profileSelf!!.age + 10)

        prefs.edit()
                .putInt("filter_age_min", fromAge)
                .putInt("filter_age_max", toAge)
                .putInt("filter_max_dist", res.getInteger(R.integer.filter_init_distance))
                .apply()
    }

    fun showPhotoSourceDialog(titleId: Int) {
        val sources: Array<String> = arrayOf(app.getString(R.string.from_phone_gallery), app.getString(R.string.from_phone_camera))
        // Parallel to sources by index: choosing index 1 (camera) maps to 20 and fires cameraPick,
        // and index 0 maps to 30 and fires galleryPick.
        val sourcesValues: Array<Int> = arrayOf(PICK_PHOTO_FROM_GALLERY, PICK_PHOTO_FROM_CAMERA)
        val dialog = ListDialog.newInstance(app.getString(titleId), sources) { dialog, which ->
            when (sourcesValues[which]) {
                PICK_PHOTO_FROM_CAMERA -> cameraPick.postValue(true)
                PICK_PHOTO_FROM_GALLERY -> galleryPick.postValue(true)
            }
            dialog.dismiss()
        }
        this.dialog.postValue(dialog)
    }

    /**
     * The month from DatePicker is zero-based and is passed to setBirthDate unchanged.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        val prof = profile.value!!
        prof.setBirthDate(day, month, year)
        // If the chosen date makes the user younger than min_age, an error is posted and the birth
        // date is cleared again.
        if (profile.value!!.age < app.resources.getInteger(R.integer.min_age)) {
            birthDateError.postValue(app.getString(R.string.error_birth_date_invalide))
            prof.setBirthDateNull()
        }
        // Reassigning the same object triggers observers, so the view shows the new or cleared
        // date.
        profile.value = prof
    }

    private fun createLocationRequest(): LocationRequest =
            LocationRequest.create().apply {
                priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                setExpirationDuration(60000)
                interval = 10000
                smallestDisplacement = 10.0f
                fastestInterval = 10000
                numUpdates = 1
            }

    class CoroutineErrorHandler(key: CoroutineExceptionHandler.Key, private val viewModel: RegisterViewModel) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        /**
         * Clears both busy flags so the screen leaves its loading state, then publishes the error
         * through lastException.
         */
        override fun handleException(context: CoroutineContext, e: Throwable) {
            App.logException(e)
            viewModel.loading.value = false
            viewModel.locating.value = false
            viewModel.lastException.value = e as Exception
        }
    }

    /**
     * Stores the fix in App.location and the profile but does not call ensureLocation, so getting
     * a fix does not start the upload.
     */
    private class LastLocationCallback : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            App.log("RegisterViewModel", "onLocationResult")
            App.location = locationResult.lastLocation!!
            App.profileSelf!!.location = ServerLocation(locationResult.lastLocation!!.latitude, locationResult.lastLocation!!.longitude)
        }
    }

    companion object {
        /**
         * These values only tag the two photo sources in showPhotoSourceDialog.
         */
        private const val PICK_PHOTO_FROM_GALLERY = 30
        private const val PICK_PHOTO_FROM_CAMERA = 20
    }
}
