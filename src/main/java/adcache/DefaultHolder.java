/*
 * Holds one AdValue, made by AdValue.create when each holder is built.
 */
package adcache;

import values.AdValue;

public final class DefaultHolder {
    
    public AdValue defaultValue = AdValue.create();
    
}
