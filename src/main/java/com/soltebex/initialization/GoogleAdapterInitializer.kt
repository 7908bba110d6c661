/*
 * Starts the Google Mobile Ads SDK and reports one status per adapter the SDK lists. The
 * callback-based MobileAds.initialize is bridged with suspendCoroutine: the flow suspends until
 * the completion callback converts every SDK adapter status and resumes with the list. The list is
 * then emitted item by item. The config entry's params are not read.
 */
package com.soltebex.initialization

import android.content.Context
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import com.soltebex.config.AdapterInitConfig
import com.soltebex.enumeration.BlueStackAdapterInitializationState
import com.soltebex.models.BlueStackAdapterStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class GoogleAdapterInitializer : AdapterInitializer {
    override fun initialize(context: Context, adapterInitConfig: AdapterInitConfig): Flow<BlueStackAdapterStatus> {
        return flow {
            val statuses = suspendCoroutine {
                val adapterStatuses = mutableListOf<BlueStackAdapterStatus>()
                MobileAds.initialize(context) { initializationStatus ->
                    val adapterStatusMap = initializationStatus.adapterStatusMap
                    adapterStatusMap.keys.forEach { key ->
                        val adapterStatus = adapterStatusMap[key]!!
                        adapterStatuses.add(
                            BlueStackAdapterStatus(
                                if (adapterStatus.initializationState == AdapterStatus.State.READY)
                                    BlueStackAdapterInitializationState.READY else BlueStackAdapterInitializationState.NOT_READY,
                                key,
                                adapterStatus.description
                            )
                        )
                    }
                    // A second resume on the same continuation throws, so this relies on the
                    // callback firing once.
                    it.resume(adapterStatuses)
                }
            }
            emitAll(statuses.asFlow())
        }
    }
}
