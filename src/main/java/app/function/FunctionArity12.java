package app.function;

import core.Function;

/**
 * Declares no members of its own; it only extends core.Function.
 */
public interface FunctionArity12 extends Function {
}
