package di.internal;

import java.util.Collections;
import java.util.Map;

/**
 * A builder for unmodifiable maps.
 */
public final class MapBuilder {
  /**
   * Filled only through put. build() wraps this map rather than copying it, so later puts still
   * show through the returned map.
   */
  private final Map entries;

  private MapBuilder(int size) {
    this.entries = MapFactory.create(size);
  }

  /** Returns a new MapBuilder with the specified size. */
  public static MapBuilder of(int size) {
    return new MapBuilder(size);
  }

  /** Returns the Map built by this MapBuilder. */
  public Map build() {
    // An empty builder returns the shared empty map instead of a wrapper around its own map.
    return entries.isEmpty()
        ? Collections.emptyMap()
        : Collections.unmodifiableMap(entries);
  }

  /** Returns this {@code MapBuilder} after adding an entry to the map. */
  public MapBuilder put(Object key, Object factory) {
    // A repeated key replaces the earlier factory, so the last put wins.
    entries.put(key, factory);
    return this;
  }
}
