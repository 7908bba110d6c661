/*
 * Only static arrays; the private constructor prevents instances.
 */
package codec;

/**
 * Lookup tables for CodeTables. charToByte is indexed by chars below '~', indexToChar by indices
 * below 117; entries not set are 0.
 */
final class CharTables {
    private CharTables() {}

    /**
     * '~' is char 126, so valid indices run from 0 to 125.
     */
    static final byte[] charToByte = new byte['~'];

    static final char[] indexToChar = new char[117];
}
