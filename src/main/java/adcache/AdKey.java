package adcache;

/**
 * Marker for the kinds of key an ad can be cached under.
 */
public interface AdKey {
}
