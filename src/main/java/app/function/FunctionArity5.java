/*
 * Empty marker interface that only extends kotlin.Function and adds no methods.
 */
package app.function;

import kotlin.Function;

public interface FunctionArity5 extends Function {
}
