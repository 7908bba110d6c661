/*
 * Abstract class implementing PairAcceptor that leaves accept for subclasses to define.
 */
package filter;

public abstract class AbstractPairFilter implements PairAcceptor {
}
