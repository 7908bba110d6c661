/*
 * Backs both RandomSource methods with one nextInt call on the Random that subclasses supply.
 */
package random;

import java.util.Random;

public abstract class RandomSourceBase extends RandomSource {
    public abstract Random getRandom();

    @Override
    public int nextBoundedInt(int bitCount) {
        return RandomBits.takeUpperBits(getRandom().nextInt(), bitCount);
    }

    @Override
    public int nextInt2() {
        return getRandom().nextInt();
    }
}
