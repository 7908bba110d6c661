/*
 * Backs the list filter with SharedPreferences. Each value has its own key, getters read it with a
 * default, and setters write through apply(), which saves without waiting.
 */
package mobi.zalmerix.smax.entity

import android.content.SharedPreferences

import mobi.zalmerix.smax.App

class ListFilterByPreferences(private val prefs: SharedPreferences) : ListFilter() {
    /**
     * Reads the stored distance, or the caller's defaultMax when nothing is stored.
     */
    override fun getMaxDistance(defaultMax: Int) =
        prefs.getInt("filter_max_dist", defaultMax)

    fun setMaxDistance(dist: Int) {
        prefs.edit().putInt("filter_max_dist", dist).apply()
    }

    /**
     * Removes every stored filter value, so each one reads back as its default.
     */
    fun clear() {
        prefs.edit().remove("filter_max_dist").remove("filter_age_max").remove("filter_age_min")
            .remove("onlinev3").remove("filter_sort_by").remove("filter_backend")
            .remove("filter_here_for").remove("filter_gender_str").remove("filter_certified").apply()
    }

    /**
     * Reads 99 when the key is missing or holds -1. Other values, including 0, pass through, and
     * ageMaxForQuery later turns 0 or less into 99.
     */
    override var ageMax: Int
        get() {
            val `val` = prefs.getInt("filter_age_max", AGE_MAX)
            return if (`val` == -1) {
                AGE_MAX
            } else `val`
        }
        set(max) {
            prefs.edit().putInt("filter_age_max", max).apply()
        }

    /**
     * Same rule for the minimum: a missing key or -1 reads as 17.
     */
    override fun getAgeMin() =
        prefs.getInt("filter_age_min", AGE_MIN)
            .let { if (it == -1) { AGE_MIN } else it }

    /**
     * Online-only flag, stored under its own key and off by default.
     */
    override fun getOnline(): Boolean = prefs.getBoolean("onlinev3", false)

    fun setOnline(`val`: Boolean) {
        prefs.edit().putBoolean("onlinev3", `val`).apply()
    }
    private var sort: String? = null
    /**
     * Null when nothing is stored. A null string passed to SharedPreferences removes the key.
     */
    override var sortBy: String?
        get() = prefs.getString("filter_sort_by", null)
        set(`val`) {
            prefs.edit().putString("filter_sort_by", `val`).apply()
        }
    override var backend: String?
        get() = prefs.getString("filter_backend", null)
        set(`val`) {
            prefs.edit().putString("filter_backend", `val`).apply()
        }
    /**
     * Returns an empty string, not null, when nothing is stored.
     */
    override fun getHereFor() = prefs.getString("filter_here_for", "")
    /**
     * When no gender is stored, falls back to App.profileSelf!!.lookingFor. That read throws if App.profileSelf is
     * null.
     */
    override fun getGender() = if (prefs.contains("filter_gender_str")) prefs.getString(
        "filter_gender_str",
        null
    ) else App.profileSelf!!.lookingFor

    /**
     * Certified-only flag, false until setCertified stores true.
     */
    override val certified: Boolean
        get() = prefs.getBoolean("filter_certified", false)

    fun setCertified(certified : Boolean) {
        prefs.edit().putBoolean("filter_certified", certified).apply()
    }

    /**
     * Storing -1 here reads back as 17.
     */
    fun setAgeMin(`val`: Int) {
        prefs.edit().putInt("filter_age_min", `val`).apply()
    }

    fun setHereFor(`val`: String?) {
        prefs.edit().putString("filter_here_for", `val`).apply()
    }

    /**
     * Writes the key that getGender checks with contains before it falls back to the profile.
     */
    fun setGender(`val`: String?) {
        prefs.edit().putString("filter_gender_str", `val`).apply()
    }
}
