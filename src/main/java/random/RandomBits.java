/*
 * Gives Java code access to RandomUtils.takeBits through the Kotlin object's INSTANCE.
 */
package random;

final class RandomBits {
    private RandomBits() {}

    /** Keeps the upper bitCount bits of value, shifted down; 0 bits give 0. */
    static int takeUpperBits(int value, int bitCount) {
        return RandomUtils.INSTANCE.takeBits(value, bitCount);
    }
}
