/*
 * Supplies ad cache values, a new instance on every call.
 */
package values;

/**
 * Value held by an ad cache entry.
 */
public class AdValue {

    /** Returns a new, separate value. */
    public static AdValue create() {
        return new AdValue();
    }
}
