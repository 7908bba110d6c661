package random

import java.util.Random

/**
 * Each thread gets its own Random, created on first use.
 */
class ThreadRandom : RandomSourceBase() {
    private val randomHolder = RandomHolder()

    override val random: Random
        get() = randomHolder.get()

    class RandomHolder : ThreadLocal<Random>() {
        override fun initialValue() = Random()
    }
}
