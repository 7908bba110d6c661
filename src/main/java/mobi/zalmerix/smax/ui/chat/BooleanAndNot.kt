/*
 * Returns true only when a is true and b is false; nulls throw.
 */
package mobi.zalmerix.smax.ui.chat

object BooleanAndNot {
    fun andNot(a: Boolean?, b: Boolean?): Boolean {
        return a!! && !b!!
    }
}
