/*
 * Holds the adapter start entries read from the "init" key; an absent key yields an empty list.
 */
package com.soltebex.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class BlueStackConfig(
    @SerialName("init")
    val adapterInitConfigs: List<AdapterInitConfig> = emptyList()
)
