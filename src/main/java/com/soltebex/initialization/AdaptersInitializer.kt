/*
 * Starts the configured adapters concurrently and reports their combined progress. initializeAll
 * looks up each entry's initializer by name, merges their status flows, and turns every incoming
 * status into a snapshot list of the latest status per provider. initialize collects that flow on
 * a new IO-dispatcher scope and passes each snapshot to the optional listener.
 */
package com.soltebex.initialization

import android.content.Context
import android.util.Log
import com.soltebex.config.AdapterInitConfig
import com.soltebex.listener.SolteBexSDKFactoryListener
import com.soltebex.models.BlueStackAdapterStatus
import com.soltebex.models.BlueStackInitializationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

internal class AdaptersInitializer {

    /**
     * Keyed by provider, so a later status for the same provider replaces the earlier one; the map
     * lives as long as this instance.
     */
    private val adapterStatusMap: MutableMap<String, BlueStackAdapterStatus> = mutableMapOf()

    fun initializeAll(
        context: Context,
        adapterInitConfigs: List<AdapterInitConfig>,
    ): Flow<BlueStackInitializationStatus> {
        val adapterFlows = adapterInitConfigs.map { config ->
            AdapterInitializerRegistry.get(config.name).initialize(context, config)
        }
        // Each adapter status update emits a snapshot of all statuses received so far.
        return merge(*adapterFlows.toTypedArray()).map { adapterStatus ->
            adapterStatusMap[adapterStatus.provider] = adapterStatus
            Log.d("AdaptersInitializer",adapterStatus.provider)
            BlueStackInitializationStatus(
                adapterStatusMap.values.toList(),
            )
        }
    }

    fun initialize(
        context: Context,
        adapterInitConfigs: List<AdapterInitConfig>,
        factoryListener: SolteBexSDKFactoryListener?
    ) {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            try {
                initializeAll(context, adapterInitConfigs).collect { status ->
                    factoryListener?.onSolteBexSDKFactoryAdapterInitializationStatus(status)
                }
            } finally {
                // Cancelling in finally ends the scope whether collection completes or throws, so
                // each call's scope does not outlive its single job.
                scope.cancel()
            }
        }
    }

    companion object {
        /**
         * Builds a new instance on every call, so callers never share a status map.
         */
        @JvmStatic
        fun getInstance(): AdaptersInitializer? =
            AdaptersInitializer()
    }
}
