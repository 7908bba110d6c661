package app.visitors

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import mobi.zalmerix.smax.App

/**
 * Installed under the CoroutineExceptionHandler key, so uncaught failures in the launch are logged
 * and posted to errorEvent, and loading is cleared.
 */
internal class ErrorHandler(key: CoroutineExceptionHandler.Key, private val viewModel: VisitsPresenter) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {

        App.logException(exception)
        viewModel.loadingLiveData.postValue(false)
        // postValue is used because this can run off the main thread.
        viewModel.errorEvent.postValue(exception as Exception)
    }
}
