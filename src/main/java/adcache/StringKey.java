/*
 * AdKey wrapping one mutable String; equality is by identity, not text.
 */
package adcache;

public final class StringKey implements AdKey {

    public String str;
    
    public StringKey(String str) {
        this.str = str;
    }

}
