/*
 * Builds a random source on two primitives, nextBits and nextInt, and derives a bounded nextInt
 * from them. The Default companion forwards every call to one shared instance from RandomProvider,
 * and it serializes as a holder that resolves back to Default.
 */
package random

import provider.RandomProvider
import java.io.Serializable

abstract class RandomBase {

    abstract fun nextBits(bitCount: Int): Int

    abstract fun nextInt(): Int

    open fun nextInt(origin: Int, until: Int): Int {
        RandomUtils.checkRange(origin, until)
        val n = until - origin
        // n overflows to a negative value when the range is wider than Int, while Int.MIN_VALUE
        // (2^31) still counts as a power of two.
        if (n > 0 || n == Int.MIN_VALUE) {
            if (n and -n == n) {
                val nBits = RandomUtils.log2(n)
                return nextBits(nBits) + origin
            } else {
                while (true) {
                    val bits = nextInt().ushr(1)
                    val value = bits % n
                    // The sum goes negative only when bits falls in the last, incomplete block of
                    // n values; that draw is rejected to keep results uniform.
                    if (bits - value + (n - 1) >= 0)
                        return value + origin
                }
            }
        } else {
            // Ranges wider than Int are sampled by drawing full ints until one lands inside the
            // range.
            while (true) {
                val rnd = nextInt()
                if (origin <= rnd && rnd < until) return rnd
            }
        }
    }


    companion object Default : RandomBase(), Serializable {

        private val shared: RandomBase = RandomProvider.instance.defaultRandom()

        override fun nextBits(bitCount: Int): Int = shared.nextBits(bitCount)

        override fun nextInt(): Int = shared.nextInt()

        override fun nextInt(origin: Int, until: Int): Int = shared.nextInt(origin, until)


        private fun writeReplace(): Any = SerialHolder

        private object SerialHolder : Serializable {
            private const val serialVersionUID = 0L

            private fun readResolve(): Any = Default
        }
    }
}
