/*
 * Initializer that starts nothing: its flow completes at once without emitting, so the merged
 * stream receives no status for that adapter.
 */
package com.soltebex.initialization

import android.content.Context
import com.soltebex.config.AdapterInitConfig
import com.soltebex.models.BlueStackAdapterStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

internal class NoOpAdapterInitializer : AdapterInitializer {
    override fun initialize(
        context: Context,
        adapterInitConfig: AdapterInitConfig
    ): Flow<BlueStackAdapterStatus> = flow { }
}
