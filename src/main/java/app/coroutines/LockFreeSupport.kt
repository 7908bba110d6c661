/*
 * Shared sentinel symbol, and unwrapping Removed markers back to list nodes.
 */
package app.coroutines

public val CONDITION_FALSE: Any = Symbol("CONDITION_FALSE")

internal fun Any.asLockFreeNode(): LockFreeLinkedListNode {
    return (this as? Removed)?.ref ?: (this as LockFreeLinkedListNode)
}
