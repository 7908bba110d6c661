/*
 * Backs the profile edit screen: the view observes profile, age, certifiedText, loading and the
 * single-shot events, and calls the show, open and update methods on user actions. Each edit
 * builds a fresh Profile or ProfileSelf holding only the changed field, often mirrors it into the
 * global App.profileSelf first, and passes it to saveProfile. saveProfile sends the partial
 * profile on the IO dispatcher, then reloads the session and republishes profile and age. Dialogs
 * and screens are emitted through dialogEvents and navigation for the view to show. updateProfile
 * must run before any save, because saveProfile reads the id from profile.
 */
package editprofile

import android.app.DatePickerDialog
import android.content.Intent
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import profile.api.ApiErrorLogger.handleError
import app.dialog.DatePickerFragment
import app.dialog.ListDialog
import app.safety.UnitUtils
import app.safety.SingleLiveEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Profile
import mobi.zalmerix.smax.entity.ProfileSelf
import mobi.zalmerix.smax.ui.certification.CertificationActivity
import mobi.zalmerix.smax.ui.editportfolio.EditPortfolioActivity
import mobi.zalmerix.smax.ui.profile.ProfileActivity
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import viewmodel.BaseViewModel

/**
 * View model that handle profile edit business logic.
 */
class EditProfileViewModel internal constructor(private val app: App) : BaseViewModel(app),DatePickerDialog.OnDateSetListener {

    val profile: MutableLiveData<ProfileSelf> = MutableLiveData<ProfileSelf>()

    val age: MutableLiveData<String> = MutableLiveData<String>()

    /**
     * Posted true only when the session reload after a save returns a body.
     */
    val loadSuccess: SingleLiveEvent<Boolean> = SingleLiveEvent()

    val birthDateError = SingleLiveEvent<String>()

    val loading: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }

    /** Shown beside the stars of the features that need a certified profile. */
    val certifiedText: MutableLiveData<String> = MutableLiveData<String>()

    private class ErrorHandler(key: CoroutineContext.Key<*>,private val viewModel: EditProfileViewModel) : AbstractCoroutineContextElement(key),
            CoroutineExceptionHandler {
        // Runs for exceptions thrown inside saveProfile's coroutine. It clears the loading flag,
        // which the coroutine would otherwise leave set, and forwards the error to messageEvents.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            App.logException(exception)
            viewModel.loading.postValue(false)
            viewModel.messageEvents.postValue(exception as Exception)
        }
    }

    val messageEvents: SingleLiveEvent<Exception> = SingleLiveEvent()
    /**
     * Keyed by the CoroutineExceptionHandler companion key, so the coroutine context finds this
     * element as its exception handler.
     */
    private val errorHandler: CoroutineExceptionHandler = ErrorHandler(CoroutineExceptionHandler,this)
    val navigation: SingleLiveEvent<Intent> = SingleLiveEvent()
    val dialogEvents: SingleLiveEvent<DialogFragment> = SingleLiveEvent()

    fun showDescriptionDialog() {
        // The listener copies the text into App.profileSelf before saving, so the local copy holds
        // it even if the save fails. It then saves a Profile that carries only the description.
        dialogEvents.value = DescriptionDialog(object: DescriptionDialog.DescriptionListener {
            override fun onTextSubmitted(text: String) {
                val profile = Profile()
                profile.description = text
                App.profileSelf!!.description = text
                saveProfile(profile)
            }
        })
    }

    fun openEditPortfolio() {
        navigation.value = Intent(app, EditPortfolioActivity::class.java)
    }

    fun updateAcceptMessagesOnlyFromCertified(it: Boolean) {
        // Nothing happens when the value is unchanged. An uncertified user who flips it is sent to
        // certification instead, and nothing is saved.
        if (it != App.profileSelf!!.acceptMessagesOnlyFromCertified) {
            if (!App.profileSelf!!.isCertified) {
                openCertification()
            }
            else {
                val profile = ProfileSelf()
                profile.acceptMessagesOnlyFromCertified = it
                saveProfile(profile)
            }
        }
    }

    fun updateAcceptVideoCalls(it: Boolean) {
        // Same rule as the messages flag: only a change from a certified profile is saved, as a
        // ProfileSelf holding just this flag.
        if (it != App.profileSelf!!.acceptVideoCalls) {
            if (!App.profileSelf!!.isCertified) {
                openCertification()
            }
            else {
                val profile = ProfileSelf()
                profile.acceptVideoCalls =  it
                saveProfile(profile)
            }
        }
    }

    /**
     * save profile to server
     */
    fun saveProfile(profile: Profile) {
        // Set directly with value, so saveProfile must be called on the main thread. Every path
        // that does not throw clears it later with postValue.
        loading.value = true

        viewModelScope.launch(Dispatchers.IO + errorHandler) {
            // A ProfileSelf goes to updateSelfProfile and any other Profile goes to updateProfile.
            // Both are keyed by the id of the profile currently published.
            val response = if (profile !is ProfileSelf) {
                affinityRepository.api
                        .updateProfile(this@EditProfileViewModel.profile.value!!.id, profile)
            } else {
                affinityRepository.api
                        .updateSelfProfile(this@EditProfileViewModel.profile.value!!.id,
                                profile)
            }

            if (!response.isSuccessful) {
                handleError(response)
                loading.postValue(false)
            } else {
                // The save reply itself is not used. The session is fetched again to obtain the
                // full profile as the server now holds it.
                val response = affinityRepository
                        .api
                        .getCurrentSession()
                // A failed or empty session reply leaves the published profile unchanged, but
                // loading is still cleared below.
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        App.profileSelf = response.body()!!
                        age.postValue(app.getString(R.string.format_age).format(App.profileSelf!!.age))
                        this@EditProfileViewModel.profile.postValue(App.profileSelf)
                        loadSuccess.postValue(true)
                    }
                }
                loading.postValue(false)
            }
        }
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // The age is checked on a scratch ProfileSelf before App.profileSelf is touched, so a date
        // below the minimum only emits birthDateError.
        val profileSelf = ProfileSelf()
        profileSelf.setBirthDate(dayOfMonth, month, year)
        if( profileSelf.age < app.resources.getInteger(R.integer.min_age) ) {
            birthDateError.value = app.getString(R.string.error_birth_date_invalide)
        }
        else {
            App.profileSelf!!.setBirthDate(dayOfMonth, month, year)

            saveProfile(profileSelf)
        }
    }

    fun updateProfile(profile: ProfileSelf) {
        this.profile.value = profile
        // The age text is built from App.profileSelf rather than from the argument.
        age.value = app.getString(R.string.format_age).format(App.profileSelf!!.age)
        // Empty for a certified profile, so the hint disappears once certification is done.
        certifiedText.value = if (profile.isCertified) "" else app.getString(R.string.certificate_your_profile)
    }

    /**
     * The rows of the profile fields open a list of their values; the chosen one is saved alone,
     * as the spinners of the screen do. Codes follow R.array.here_for and R.array.statuses.
     */
    fun onHereForClick() = chooseValue(R.string.here_for, app.resources.getStringArray(R.array.here_for), listOf("chat", "love", "hot")) { p, v ->
        p.hereFor = v
        App.profileSelf!!.hereFor = v
    }

    fun onStatusClick() = chooseValue(R.string.status, app.resources.getStringArray(R.array.statuses), listOf("u", "s", "o", "r")) { p, v ->
        p.status = v
        App.profileSelf!!.status = v
    }

    /** "-1" is "do not show"; weights run from 40 to 194 kg, shown in pounds with the imperial system. */
    fun onWeightClick() {
        // Holds "-1" followed by 40 through 194, which makes 156 entries. The labels are mapped
        // index for index, so a list position gives its value directly.
        val values = listOf("-1") + (40 until 195).map { it.toString() }
        val labels = values.map {
            when {
                it == "-1" -> app.getString(R.string.do_not_show)
                // Only the label changes with the unit system; the saved value stays in kilograms.
                UnitUtils.getUnitSystem(prefs) == UnitUtils.IMPERIAL -> String.format("%d lbs", UnitUtils.kgToLbs(it.toInt()))
                else -> "$it kg"
            }
        }
        chooseValue(R.string.weight, labels.toTypedArray(), values) { p, v ->
            p.weight = v.toInt()
            // Reads back the Int just parsed, so "do not show" is stored locally as -1.
            App.profileSelf!!.weight = p.weight
        }
    }

    private fun chooseValue(titleRes: Int, labels: Array<String>, values: List<String>, apply: (Profile, String) -> Unit) {
        // which is the list position, so labels and values must have the same order and length.
        // Each choice saves a fresh Profile that carries only the field set by apply.
        dialogEvents.value = ListDialog.newInstance(app.getString(titleRes), labels) { _, which ->
            val profile = Profile()
            apply(profile, values[which])
            saveProfile(profile)
        }
    }

    fun showBirthDatePicker() {
        var calendar: Calendar? = App.profileSelf!!.birthDate
        // Without a stored birth date, the picker opens at today's month and day with the year
        // moved back by min_age. With a min_age of 18 and current year Y, it opens in Y-18.
        if (calendar == null) {
            calendar = GregorianCalendar()
            calendar.timeInMillis = System.currentTimeMillis()
            calendar[Calendar.YEAR] = calendar.get(Calendar.YEAR) - app.resources.getInteger(R.integer.min_age)
        }
        // Locale.US keeps the digits ASCII. The month is Calendar's zero-based index and nothing
        // is padded, so month index 2 and day 5 of year Y give "Y-2-5".
        dialogEvents.value = DatePickerFragment.newInstance(app.getString(R.string.birth_date),
                String.format(Locale.US,"%d-%d-%d",calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        ).apply{
            // The view model itself receives the chosen date through onDateSet.
            setDateSetListener(this@EditProfileViewModel)
        }

    }

    fun openCertification() {
        navigation.value = Intent( app, CertificationActivity::class.java)
    }

    fun openProfile() {
        // Built from the global App.profileSelf, so it shows the user's own profile as held
        // locally.
        navigation.value = ProfileActivity.FACTORY.createProfileIntent(app, App.profileSelf!!)
    }
}
