/*
 * A kotlin.Function subtype whose single apply method takes three untyped arguments.
 */
package app.function;

import kotlin.Function;

public interface TernaryFunction extends Function {
  Object apply(Object arg1, Object arg2, Object arg3);
}
