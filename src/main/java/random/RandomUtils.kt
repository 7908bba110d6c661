/*
 * Checks random ranges and extracts exponents and top bits from ints, for callers that draw
 * bounded values.
 */
package random

/**
 * Bit and range helpers for RandomBase and XorWowRandom.
 */
object RandomUtils {
    /** Rejects an empty range: until must be greater than origin. */
    fun checkRange(origin: Int, until: Int) {
        // Equal bounds also fail: checkRange(5, 5) throws IllegalArgumentException with the
        // message below.
        require(until > origin) { "Random range is empty: [$origin, $until)." }
    }

    /**
     * Exponent of a power of two; Int.MIN_VALUE (a wrapped span of 2^31) gives 31.
     */
    fun log2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)

    /** The upper bitCount bits of value, as a non-negative number; 0 bits give 0. */
    fun takeBits(value: Int, bitCount: Int): Int =
        if (bitCount == 0) 0 else value ushr (32 - bitCount)
}
