/*
 * Draws random values from the current thread's ThreadLocalRandom; d returns an int in [from,
 * until).
 */
package random2

import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : AbstractPlatformRandom() {
    override fun d(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)
    override fun e(): Random = ThreadLocalRandom.current()
}
