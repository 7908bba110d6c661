/*
 * Static factory that returns a ConcurrentHashMap with the caller's initial size, typed as a raw
 * Map.
 */
package codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ConcurrentMaps {
    public static final Map newConcurrentMap(int size) {
        return new ConcurrentHashMap(size);
    }
}
