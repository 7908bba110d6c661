/*
 * Saves thread context elements with their old values in push order, then restores each one
 * against the given context. restore walks every slot from the last index down, so it expects all
 * size slots to have been pushed.
 */
package app.coroutines

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

private class ThreadContextStack(
    val context: CoroutineContext,
    size: Int,
) {
    private val values = arrayOfNulls<Any>(size)
    private val elements = arrayOfNulls<ThreadContextElement<Any?>?>(size)
    private var count = 0

    fun push(element: ThreadContextElement<*>, value: Any?) {
        values[count] = value
        elements[count++] = element as ThreadContextElement<Any?>
    }

    fun restore(context: CoroutineContext) {
        for (i in elements.indices.reversed()) {
            elements[i]!!.restoreThreadContext(context, values[i])
        }
    }
}
