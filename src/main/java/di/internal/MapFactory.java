/*
 * A single static factory; the private constructor prevents instances.
 */
package di.internal;

import java.util.LinkedHashMap;
import java.util.Map;

/** Creates the backing maps for MapBuilder. */
final class MapFactory {
  private MapFactory() {}

  /**
   * Returns an empty, modifiable map sized for {@code size} entries. Insertion order is kept, so
   * the built map iterates in the order of the puts.
   */
  static Map create(int size) {
    // Dividing by the default 0.75 load factor leaves room for size entries without resizing: 10
    // gives a capacity of 14.
    return new LinkedHashMap((int) Math.ceil(size / 0.75));
  }
}
