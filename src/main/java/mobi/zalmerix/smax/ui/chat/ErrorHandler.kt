package mobi.zalmerix.smax.ui.chat

import id.CoroutineExceptionHandler
import mobi.zalmerix.smax.App
import qc.AbstractCoroutineContextElement
import qc.CoroutineContext

class ErrorHandler(key: CoroutineExceptionHandler.Key, private val viewModel: ChatViewModel) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        App.logException(exception)
        // This cast throws ClassCastException for a Throwable that is not an Exception.
        viewModel.errorEvent().m(exception as Exception)
        // Loading state gets false after any failure.
        viewModel.loadingState().m(false)
    }
}
