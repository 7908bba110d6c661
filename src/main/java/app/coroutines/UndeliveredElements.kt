@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.handleCoroutineException
import kotlin.coroutines.CoroutineContext

/**
 * Binds the undelivered element handler to [element] and [context], so that it does not throw an exception on its own.
 * If the handler throws an exception, the exception is passed to handleCoroutineException.
 */
internal fun <E> ((E) -> Unit).bindUndeliveredHandler(
    element: E,
    context: CoroutineContext
): (Throwable) -> Unit =
    {
        callUndelivered(element, context)
    }

/**
 * Invokes the undelivered element handler.
 * If the handler throws an exception, the exception is passed to handleCoroutineException.
 */
internal fun <E> ((E) -> Unit).callUndelivered(element: E, context: CoroutineContext) {
    val ex = callUndeliveredOrNull(element)
    // Only a failing handler reaches the context's exception handling. A normal return reports
    // nothing.
    if (ex != null) handleCoroutineException(context, ex)
}

/**
 * Invokes the undelivered element handler.
 * If the handler throws an exception, the exception is added as suppressed to [prev] and [prev] is returned;
 * when [prev] is null or was caused by that same exception, a new [UndeliveredElementException] wrapping it is returned.
 */
internal fun <E> ((E) -> Unit).callUndeliveredOrNull(
    element: E,
    prev: UndeliveredElementException? = null
): UndeliveredElementException? {
    var result = prev
    try {
        invoke(element)
    } catch (ex: Throwable) {
        // A new wrapper is made when there is no earlier exception or this failure is already its
        // cause. Otherwise the failure is attached to prev as suppressed and prev is returned.
        if (result == null || result.cause === ex) {
            result = UndeliveredElementException("Exception in undelivered element handler for $element", ex)
        } else result.addSuppressed(ex)
    }
    return result
}
