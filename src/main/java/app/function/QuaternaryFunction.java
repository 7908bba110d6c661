/*
 * A kotlin.Function subtype whose single apply method takes four untyped arguments.
 */
package app.function;

import kotlin.Function;

public interface QuaternaryFunction extends Function {
  Object apply(Object arg1, Object arg2, Object arg3, Object arg4);
}
