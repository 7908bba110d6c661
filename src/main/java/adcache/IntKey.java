/*
 * AdKey wrapping one mutable int; equality is by identity, not value.
 */
package adcache;

public final class IntKey implements AdKey {

  public int num;
    
  public IntKey(int num) {
    this.num = num;
  }
}
