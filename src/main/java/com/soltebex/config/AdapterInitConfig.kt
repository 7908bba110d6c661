/*
 * Describes one adapter to start: JSON key "adapter" gives its name and "params" its raw settings
 * object.
 */
package com.soltebex.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
internal data class AdapterInitConfig(
    @SerialName("adapter")
    val name: String,
    @SerialName("params")
    val params: JsonObject
)
