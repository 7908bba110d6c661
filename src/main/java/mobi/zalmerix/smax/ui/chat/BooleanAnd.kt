/*
 * Returns true only when both flags are true; a null argument throws.
 */
package mobi.zalmerix.smax.ui.chat

object BooleanAnd {
    fun and(a: Boolean?, b: Boolean?): Boolean {
        return a!! && b!!
    }
}
