/*
 * Coroutine exception handler for chat work: it logs the failure, posts it to the view model's
 * exception event, then clears the loading flag so any spinner observing it stops.
 */
package mobi.zalmerix.smax.ui.chat

import kotlinx.coroutines.CoroutineExceptionHandler
import mobi.zalmerix.smax.App
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ErrorHandler(key: CoroutineExceptionHandler.Key, private val viewModel: ChatViewModel) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        App.logException(exception)
        viewModel.exceptionEvent.postValue(exception as Exception)
        viewModel.loading.postValue(false)
    }
}
