package random;

/**
 * A source of random ints; RandomSourceBase backs it with a java.util.Random.
 */
public abstract class RandomSource {
    /** Returns a random value of bitCount bits, from 0 until 2^bitCount. */
    public abstract int nextBoundedInt(int bitCount);

    /** Returns a random int over the whole int range. */
    public abstract int nextInt2();
}
