/*
 * Runs a block between two Clock.now readings and divides their difference by 1e6; measureTimed
 * returns the block's result with that duration, measureMillis only the duration.
 */
package app.timing

import clock.Clock

object TimeMeasure {
    fun <T> measureMillis(code: () -> T): Double = timeCall(code).second

    fun <T> measureTimed(code: () -> T): Pair<T, Double> = timeCall(code)

    private fun <T> timeCall(code: () -> T): Pair<T, Double> {
        val start = Clock.now()
        val result = code()
        val duration = (Clock.now() - start) / 1e6
        return Pair(result, duration)
    }
}
