/*
 * Decodes ImproveDigitalInitParam from a JSON string, ignoring unknown keys. A decode failure is
 * logged, and the previously stored result, which may be null, is returned in its place.
 */
package com.soltebex.initialization.improvedigital

import com.soltebex.util.MNGLogger
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

object BlueStackConfigParser {
    private val json = Json {
        ignoreUnknownKeys = true
    }
    private var cachedParams: ImproveDigitalInitParam? = null
    fun parse(jsonString: String): ImproveDigitalInitParam? {
        try {
            cachedParams = json.decodeFromString<ImproveDigitalInitParam?>(jsonString)
        } catch (ex: Exception) {
            MNGLogger.e("BlueStackConfigParser", ex.message, ex)
        }
        return cachedParams
    }
}
