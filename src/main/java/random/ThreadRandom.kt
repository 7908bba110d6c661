/*
 * Gives each thread its own java.util.Random, created on first use through the ThreadLocal holder.
 */
package random

import java.util.Random

class ThreadRandom : RandomSourceBase() {
    private val randomHolder = RandomHolder()

    override fun getRandom(): Random =
        randomHolder.get()

    class RandomHolder : ThreadLocal<Random>() {
        override fun initialValue() = Random()
    }
}
