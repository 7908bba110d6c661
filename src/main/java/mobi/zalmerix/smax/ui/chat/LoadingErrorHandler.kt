/*
 * Variant of the chat error handler that first resets the view model's loading-more state, then
 * logs the exception, posts it to the exception event and clears the loading flag.
 */
package mobi.zalmerix.smax.ui.chat

import kotlinx.coroutines.CoroutineExceptionHandler
import mobi.zalmerix.smax.App
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class LoadingErrorHandler(key: CoroutineExceptionHandler.Key, private val viewModel: ChatViewModel) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        viewModel.setLoadingMore(false)
        App.logException(exception)
        viewModel.exceptionEvent.postValue(exception as Exception)
        viewModel.loading.postValue(false)
    }
}
