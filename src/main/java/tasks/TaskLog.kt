/*
 * Logs task events per queue and formats nanosecond durations for display.
 */
package tasks

object TaskLog {
    fun log(task: Task2, queue: TaskQueue, message: String) {
        logTask(task, queue, message)
    }

    fun formatDuration(ns: Long): String {
        val s: String = when {
            // Negative values subtract half a unit so truncating division rounds away from zero.
            // Positive values add half a unit. For example, 1_499_999 becomes
            // (1_499_999+500_000)/1_000_000 = 1, shown as "  1 ms". The 999_500 thresholds move
            // values that would round to 1000 up to the next unit.
            ns <= -999_500_000 -> "${(ns - 500_000_000) / 1_000_000_000} s "
            ns <= -999_500 -> "${(ns - 500_000) / 1_000_000} ms"
            ns <= 0 -> "${(ns - 500) / 1_000} \u00b5s"
            ns < 999_500 -> "${(ns + 500) / 1_000} \u00b5s"
            ns < 999_500_000 -> "${(ns + 500_000) / 1_000_000} ms"
            else -> "${(ns + 500_000_000) / 1_000_000_000} s "
        }
        return String.format("%6s", s)
    }

    private fun logTask(task: Task2, queue: TaskQueue, message: String) {
        Loggers.main().fine("${queue.name} ${String.format("%-22s", message)}: ${task.name}")
    }
}
