/*
 * Declares one two-argument boolean test, accept, over untyped Objects.
 */
package filter;

public abstract interface PairAcceptor {
  public abstract boolean accept(Object value, Object value2);
}
