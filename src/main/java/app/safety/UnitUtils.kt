/*
 * Stateless functions on the companion object; getDistanceUnit reads the system through
 * getUnitSystem, and the converters never read prefs.
 */
package app.safety

import android.content.SharedPreferences
import kotlin.math.roundToInt

/**
 * Units of measure. The user's choice is stored under "measurement_units" as "Metric" or
 * "Imperial" (Settings); metric when nothing is stored.
 */
class UnitUtils {
    companion object {
        const val METRIC = "Metric"
        const val IMPERIAL = "Imperial"
        const val KILOMETERS = "km"
        const val MILES = "miles"

        /**
         * Null prefs or a missing key give METRIC; any other stored string comes back as is.
         */
        fun getUnitSystem(prefs: SharedPreferences?): String =
            prefs?.getString("measurement_units", METRIC) ?: METRIC

        /** Miles with the imperial system, kilometers otherwise. */
        fun getDistanceUnit(prefs: SharedPreferences?): String =
            if (getUnitSystem(prefs) == IMPERIAL) MILES else KILOMETERS

        /**
         * 10 km gives about 6.21 miles.
         */
        fun kmToMiles(km: Double): Double = km / 1.609344

        /**
         * Rounded to the nearest pound: 70 kg is 154.32, so 154.
         */
        fun kgToLbs(kg: Int): Int = (kg * 2.20462262).roundToInt()

        /** Feet and inches, rounded to the inch: 175 cm gives 5'9". */
        fun centimetersToFootsAndInches(cm: Double): String {
            // Rounding the total inches before splitting keeps the inches below 12: 182.9 cm is 72
            // in, so 6'0".
            val totalInches = (cm / 2.54).roundToInt()
            return String.format("%d'%d\"", totalInches / 12, totalInches % 12)
        }
    }
}
