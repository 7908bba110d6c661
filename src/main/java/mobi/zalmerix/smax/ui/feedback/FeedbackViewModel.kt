/*
 * Holds the feedback form state and sends it to the API. sendFeedback checks the fields in a fixed
 * order and posts the first failure's message to toastEvent, then stops. When validation passes,
 * it saves the email, sets the type, sets sent to true and launches the request on the IO
 * dispatcher. The request ends with sent reset and either successEvent or a logged API error; a
 * thrown exception goes to exceptionHandler instead. typeLabelIds and typeValues are parallel
 * arrays indexed by selectedType.
 */
package mobi.zalmerix.smax.ui.feedback

import android.text.TextUtils
import android.util.Patterns
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.safety.SingleLiveEvent
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import mobi.zalmerix.Smax.R
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Feedback
import profile.api.ApiErrorLogger
import viewmodel.BaseViewModel

class FeedbackViewModel(private val app: App) : BaseViewModel(app) {

    var banned = MutableLiveData<Boolean>().apply { value = false }
    val sent = MutableLiveData<Boolean>().apply { value = false }
    /**
     * One Feedback object edited in place by the form and by sendFeedback; that same object is
     * sent.
     */
    val feedback = MutableLiveData<Feedback>().apply { value = Feedback() }

    val toastEvent = SingleLiveEvent<String>()
    val errorEvent = SingleLiveEvent<Exception>()
    val successEvent = SingleLiveEvent<Boolean>()

    /**
     * Index 0 is the "-" placeholder, which validation rejects unless banned is true.
     */
    val selectedType = MutableLiveData<Int>()

    /**
     * Attached only to the send coroutine, which may run off the main thread, so it uses
     * postValue; resetting sent dismisses the progress dialog.
     */
    private val exceptionHandler = object: CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            App.logException(exception)
            sent.postValue(false)
            errorEvent.postValue(exception as Exception)
        }
    }

    fun sendFeedback() {
        // Set before validation, so the device is filled in even when a check fails.
        feedback.value!!.device = App.getDevice(app)

        // Checks run in order, so index 0 with every text field filled still yields
        // all_fields_required before any email check.
        if ((banned.value == false && selectedType.value!! < 1)
            || TextUtils.isEmpty(feedback.value!!.firstName)
            || TextUtils.isEmpty(feedback.value!!.lastName)
            || TextUtils.isEmpty(feedback.value!!.description)) {
            toastEvent.value = app.getString(R.string.all_fields_required)
            return
        }

        if (TextUtils.isEmpty(feedback.value!!.email)) {
            toastEvent.value = app.getString(R.string.email_mandatory)
            return
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(feedback.value!!.email).matches()) {
            toastEvent.value = app.getString(R.string.invalid_email_adress)
            return
        }

        // Saved before the request, so the email is prefilled next time even if sending fails.
        prefs.edit().putString("feedback_email", feedback.value!!.email).apply()

        if (banned.value == true)
            feedback.value!!.type = "ban"
        else
            feedback.value!!.type = typeValues[selectedType.value!!]
        sent.value = true

        viewModelScope.launch(Dispatchers.IO + exceptionHandler) {
            // A current profile with a non-blank id routes through sendSuggestion with that id;
            // otherwise the anonymous postFeedback is used.
            val response = if (App.profileSelf != null && !App.profileSelf!!.id.isNullOrBlank()) {
                affinityRepository.api.sendSuggestion(
                    App.profileSelf!!.id,
                    feedback.value!!
                )
            }
            else
                affinityRepository.api.postFeedback(feedback.value!!)
            // Reset before inspecting the response, so the progress dialog closes on both success
            // and HTTP failure.
            sent.postValue(false)
            // A non-successful response posts no event and is only passed to ApiErrorLogger.
            if (response.isSuccessful)
                successEvent.postValue(true)
            else
                ApiErrorLogger.handleError(response)
        }
    }

    companion object {
        /**
         * The order must stay in step with typeValues, because a spinner index selects from both
         * arrays.
         */
        val typeLabelIds = intArrayOf(R.string.tiret, R.string.suggest_type_error,
            R.string.suggest_type_idea, R.string.suggest_type_certification, R.string.problems_credits,
            R.string.an_abuse, R.string.other)
        val typeValues = arrayOf("-", "error", "idea",
            "certification", "premium",
            "abuse",
            "other")
    }
}
