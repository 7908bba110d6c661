/*
 * AdKey with no data; equals is not overridden, so instances compare by identity.
 */
package adcache;

public final class EmptyKey implements AdKey {

    public EmptyKey() {}

}
