/*
 * Starts the Criteo adapter as a cold flow that emits one BlueStackAdapterStatus per run once it
 * is collected. The config params are re-encoded to JSON, then publisherId and adunits are read
 * from them. Three gates are checked in order: a non-empty publisher id, the Criteo SDK class on
 * the classpath, then the BluestackCriteoInit class. BluestackCriteoInit is built by reflection
 * only when all three pass. Every other branch, and any exception thrown on the way, yields
 * NOT_READY.
 */
package com.soltebex.initialization.criteo

import android.content.Context
import com.soltebex.config.AdapterInitConfig
import com.soltebex.enumeration.BlueStackAdapterInitializationState
import com.soltebex.initialization.AdapterInitializer
import com.soltebex.models.BlueStackAdapterStatus
import com.soltebex.util.MNGLogger
import com.soltebex.util.MNGUtils
import com.soltebex.util.ReflectionUtils
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.json.JSONArray
import org.json.JSONObject

class CriteoAdapterInitializer : AdapterInitializer {
    private val tag = "CriteoAdapterInitializer"

    override fun initialize(context: Context, adapterInitConfig: AdapterInitConfig) = flow {
        try {
            // Round-tripping params through kotlinx JSON into org.json makes the optX accessors
            // available, so a missing key yields a default instead of throwing.
            val criteoParamsJson = Json.encodeToString(adapterInitConfig.params)
            val paramsJson = JSONObject(criteoParamsJson)
            // optString returns an empty string for a missing key, so the emptiness check below
            // also catches an absent publisherId; adUnits may be null and is passed on unchanged.
            val publisherId = paramsJson.optString("publisherId")
            val adUnits = paramsJson.optJSONArray("adunits")
            if (publisherId.isEmpty()) {
                emit(
                    BlueStackAdapterStatus(
                        BlueStackAdapterInitializationState.NOT_READY,
                        adapterInitConfig.name,
                        "Criteo publisher id can not be empty"
                    )
                )
                return@flow
            } else if (!MNGUtils.isClass("com.criteo.publisher.Criteo")) {
                emit(
                    BlueStackAdapterStatus(
                        BlueStackAdapterInitializationState.NOT_READY,
                        adapterInitConfig.name,
                        "Criteo class not found"
                    )
                )
                return@flow
            } else if (MNGUtils.isClass("com.lanrovo.mediation.criteo.BluestackCriteoInit")) {
                // The constructor is looked up by its exact (String, Context, JSONArray)
                // signature; if none matches, the exception lands in the catch as NOT_READY.
                val constructor =
                        ReflectionUtils.getConstructor(
                                Class.forName("com.lanrovo.mediation.criteo.BluestackCriteoInit"),
                                String::class.java,
                                Context::class.java,
                                JSONArray::class.java
                        )
                constructor.newInstance(publisherId,context,adUnits)
                // The constructed object reports no outcome here, so the state is UNKNOWN rather
                // than READY.
                emit(
                    BlueStackAdapterStatus(
                        BlueStackAdapterInitializationState.UNKNOWN,
                        adapterInitConfig.name,
                        "Adapter Criteo has init state UNKNOWN"
                    )
                )
                return@flow
            } else {
                emit(
                    BlueStackAdapterStatus(BlueStackAdapterInitializationState.NOT_READY,
                        adapterInitConfig.name,"BluestackCriteoInit class not found")
                )
                return@flow
            }
        } catch (error: Exception) {
            MNGLogger.d(tag,"Criteo Exception "+error)
            // error.message can be null, in which case the status carries no text.
            emit(
                BlueStackAdapterStatus(
                    BlueStackAdapterInitializationState.NOT_READY,
                    adapterInitConfig.name,
                    error.message
                )
            )
        }
    }
}
