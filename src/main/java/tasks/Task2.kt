/*
 * Base for named units of work that may belong to one TaskQueue. Subclasses implement runOnce.
 */
package tasks

abstract class Task2(
    val name: String,
    val cancelable: Boolean = true
) {
    private var currentQueue: TaskQueue? = null
    var nextExecuteNanoTime = -1L

    fun getQueue(): TaskQueue? = currentQueue

    fun setQueue(queue: TaskQueue) {
        if (currentQueue == queue) return
        // Re-assigning the same queue does nothing. Assigning a different queue throws.
        currentQueue?.let { throw IllegalStateException("task is in multiple queues") }
        this.currentQueue = queue
    }

    abstract fun runOnce(): Long

    override fun toString(): String = name
}
