/*
 * Implements a xorwow generator: five shift-register words plus an addend that grows by a fixed
 * step on each call and is added to the output.
 */
package random

import java.io.Serializable

class XorWowRandom(
    private var x: Int,
    private var y: Int,
    private var z: Int,
    private var w: Int,
    private var v: Int,
    private var addend: Int
) : RandomBase(), Serializable {

    init {
        require(x or y or z or w or v != 0) { "Initial state must have at least one non-zero element." }
        // The first 64 outputs are discarded to mix the seeded state.
        repeat(64) { nextInt() }
    }

    /**
     * x is seed1 and v is its bitwise inverse, so at least one of them is non-zero and the init
     * check always passes.
     */
    constructor(seed1: Int, seed2: Int) : this(seed1, seed2, 0, 0, seed1.inv(), (seed1 shl 10) xor (seed2 ushr 4))

    override fun nextBits(bitCount: Int): Int =
        RandomUtils.takeBits(nextInt(), bitCount)

    override fun nextInt(): Int {
        var t = x
        t = t xor (t ushr 2)
        x = y
        y = z
        z = w
        val v0 = v
        w = v0
        t = t xor (t shl 1) xor v0 xor (v0 shl 4)
        v = t
        addend += 362437
        return t + addend
    }

    private companion object {
        private const val serialVersionUID: Long = 0L
    }
}
