package mobi.zalmerix.smax.ui.chat

import id.CoroutineExceptionHandler
import mobi.zalmerix.smax.App
import qc.AbstractCoroutineContextElement
import qc.CoroutineContext

class LoadingErrorHandler(key: CoroutineExceptionHandler.Key, private val viewModel: ChatViewModel) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Differs from ErrorHandler only by resetting the loading-more flag before logging.
        viewModel.setLoadingMore(false)
        App.logException(exception)
        viewModel.errorEvent().m(exception as Exception)
        viewModel.loadingState().m(false)
    }
}
