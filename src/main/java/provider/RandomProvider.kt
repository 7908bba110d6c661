/*
 * Seeds XorWowRandom generators from System.nanoTime; instance is one shared provider.
 */
package provider

import random.RandomBase
import random.XorWowRandom

/**
 * Supplies the generator behind RandomBase.Default.
 */
class RandomProvider {
    /** A new generator seeded from the current time. */
    fun defaultRandom(): RandomBase {
        val seed = System.nanoTime()
        // The low and high halves of the seed become the two int arguments.
        return XorWowRandom(seed.toInt(), (seed ushr 32).toInt())
    }

    companion object {
        val instance = RandomProvider()
    }
}
