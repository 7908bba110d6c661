/*
 * Decodes config JSON into a BlueStackConfig and keeps the last decoded result in a process-wide
 * cache.
 */
package com.soltebex.config

import com.soltebex.util.DebugLog
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

internal object BlueStackConfigParser {
    private val json = Json {
        // Unknown keys are skipped instead of failing the decode.
        ignoreUnknownKeys = true
    }
    private var cachedConfig: BlueStackConfig? = null

    // On a parse failure the previously parsed config is returned.
    fun parse(configJsonString: String): BlueStackConfig? {
        try {
            // A literal JSON null decodes to null and clears the cache.
            cachedConfig = json.decodeFromString<BlueStackConfig?>(configJsonString)
        } catch (e: Exception) {
            DebugLog.e("BlueStackConfigParser", e.message, e)
        }
        return cachedConfig
    }
}
