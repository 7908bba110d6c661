package adcache;

public abstract class IndexTables {    
    /**
     * Holds the 1-based constants; zeroBasedIndex(values[i]) returns i, e.g. values[2] = 3 gives
     * 2.
     */
    public static final int[] values = { 1, 2, 3, 4, 5, 6};

    // Converts a 1-based constant to its 0-based index; 0 is rejected.
    public static int zeroBasedIndex(int num) {
        if (num == 0) {
            // Throwing null raises a NullPointerException.
            throw null;
        }
        // Negative inputs are not rejected and simply shift down, so -1 gives -2.
        return num - 1;
    };
}
