package random2

import java.util.Random

/**
 * A random source backed by a java.util.Random that subclasses supply.
 */
abstract class AbstractPlatformRandom {
    /** Returns a random int from [from] (inclusive) until [until] (exclusive). */
    abstract fun d(from: Int, until: Int): Int

    /** Returns the java.util.Random that backs this source. */
    abstract fun e(): Random
}
