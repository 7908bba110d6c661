/*
 * Contract for starting one adapter from its config entry, reporting its statuses as a flow.
 */
package com.soltebex.initialization

import android.content.Context
import com.soltebex.config.AdapterInitConfig
import com.soltebex.models.BlueStackAdapterStatus
import kotlinx.coroutines.flow.Flow

internal interface AdapterInitializer {
    fun initialize(context: Context, adapterInitConfig: AdapterInitConfig): Flow<BlueStackAdapterStatus>
}
