/*
 * Declares the profile-list filter values and turns the age bounds into a query string.
 */
package mobi.zalmerix.smax.entity

import java.util.Locale

abstract class ListFilter {
    companion object {

        const val AGE_MIN = 17
        const val AGE_MAX = 99
    }

    abstract fun getMaxDistance(defaultMax: Int): Int

    abstract val ageMax: Int
    abstract fun getAgeMin(): Int
    abstract fun getOnline(): Boolean

    abstract val sortBy: String?
    abstract val backend: String?
    abstract fun getHereFor(): String?
    abstract fun getGender(): String?
    abstract val certified: Boolean

    /**
     * Joins the clamped bounds using Locale.US so the digits stay ASCII: min 15 and max 0 give
     * "17,99".
     */
    fun getAgesRange(): String = String.format(
        Locale.US,
        "%d,%d",
        ageMinForQuery,
        ageMaxForQuery
    )

    /**
     * Any minimum of 17 or lower becomes 17.
     */
    val ageMinForQuery: Int
        get() = getAgeMin().let {
            if (it <= AGE_MIN) {
                AGE_MIN
            } else it
        }

    /**
     * A maximum of 0 or less counts as unset and becomes 99.
     */
    val ageMaxForQuery: Int
        get() = ageMax.let {
            if (it <= 0) {
                AGE_MAX
            } else it
        }
}
