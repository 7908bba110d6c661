/*
 * Turns a string map and an optional MNGPreference into a NativeAdMediationConfiguration. The map
 * becomes the server-parameter bundle, and the preference is flattened into a string-only extras
 * bundle. The preference's ad-choice position and the image-URL flag build the NativeAdOptions. A
 * null preference still yields a configuration, with empty extras and placement 4.
 */
package com.soltebex.mediation

import android.os.Bundle
import com.soltebex.nativead.NativeAdOptions
import com.soltebex.util.MNGGender
import com.soltebex.util.MNGPreference
import java.util.HashMap
import org.json.JSONObject

object MediationParamsFactory {

    /**
     * Null map values are stored as null strings, so the key is present but getString returns null
     * for it.
     */
    private fun convertMapToBundle(mapObject: HashMap<String, String?>): Bundle {
        val bundle = Bundle()
        for ((key, value) in mapObject) {
            bundle.putString(key, value)
        }
        return bundle
    }

    private fun buildExtras(preference: MNGPreference?): Bundle {
        val bundle = Bundle()
        if (preference == null) {
            return bundle
        }
        // An age of -1 leaves the key out; any other value, e.g. 30, is stored as the string "30".
        if (preference.age != -1) {
            bundle.putString("age", "" + preference.age)
        }
        bundle.putString("language", preference.language)
        bundle.putString("keyword", preference.keyword)
        when (preference.gender) {
            MNGGender.MNGGenderMale -> bundle.putString(
                    "gender",
                    "M"
            )
            MNGGender.MNGGenderFemale -> bundle.putString(
                    "gender",
                    "F"
            )
            else -> bundle.putString("gender", "U")
        }
        // The location entry is always written: with no location it is the empty object "{}",
        // otherwise e.g. {"lat":48.8,"lon":2.3}.
        val locationContainer = JSONObject()
        if (preference.location != null) {
            locationContainer.put("lat", preference.location?.latitude)
            locationContainer.put("lon", preference.location?.longitude)
        }
        bundle.putString("location", locationContainer.toString())

        bundle.putString("contentUrl", preference.contentUrl)
        return bundle
    }

    fun createConfiguration(
            parameters: HashMap<String, String?>, preference: MNGPreference?, returnUrlsForImages: Boolean
    ): NativeAdMediationConfiguration {
        val options = NativeAdOptions(getAdChoicePlacement(preference), returnUrlsForImages)
        return NativeAdMediationConfiguration(
                convertMapToBundle(parameters),
                buildExtras(preference),
                options
        )
    }

    private fun getAdChoicePlacement(preference: MNGPreference?): Int {
        // Only 1, 2 and 3 pass through; any other value, or a null preference, gives 4.
        return when (preference?.adChoicePosition) {
            1 -> 1
            3 -> 3
            2 -> 2
            else -> 4
        }
    }
}
