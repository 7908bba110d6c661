package clock

/**
 * Monotonic time source; TimeMeasure divides differences by 1e6 to get milliseconds.
 */
object Clock {
    /** Nanoseconds from an arbitrary origin; only differences are meaningful. */
    fun now(): Long = System.nanoTime()
}
