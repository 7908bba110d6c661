/*
 * Initializes the Improve Digital SDK as a cold flow that emits one status once it is collected.
 * Params are parsed through BlueStackConfigParser and turned into a ConsentConfig. The SDK's
 * callback is then bridged into the flow through suspendCoroutine. Params that cannot be parsed
 * emit NOT_READY without touching the SDK.
 */
package com.soltebex.initialization.improvedigital

import android.content.Context
import com.soltebex.config.AdapterInitConfig
import com.soltebex.enumeration.BlueStackAdapterInitializationState
import com.soltebex.initialization.AdapterInitializer
import com.soltebex.models.BlueStackAdapterStatus
import com.soltebex.util.MNGUtilsCmp
import improvedigitalinit.InitResult.InitState
import improvedigitalsdk.ConsentConfig
import improvedigitalsdk.ImproveDigital
import kotlinx.coroutines.flow.flow
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ImproveDigitalAdapterInitializer : AdapterInitializer {

    override fun initialize(context: Context, adapterInitConfig: AdapterInitConfig) = flow {
        val initParams =
            BlueStackConfigParser.parse(adapterInitConfig.params.toString())
        if (initParams != null) {
            val consentConfig = ConsentConfig()
            // Only the value 1 enables COPPA; 0, the default, or any other number leaves it off.
            consentConfig.isCoppa = initParams.coppaCompliant == 1
            if(initParams.checkConsent == 1) {
                consentConfig.isGdpr = true
                // With consent checking on, the stored TCF consent string is forwarded along with
                // the GDPR flag.
                val gdprConsentData = MNGUtilsCmp.getConsentStringTCF(context)
                consentConfig.consentString = gdprConsentData
            } else {
                consentConfig.isGdpr = false
            }
            // The flow suspends here until the SDK invokes its callback, whose state and message
            // become the emitted status.
            val status = suspendCoroutine { continuation ->
                ImproveDigital.initialize(
                    context,
                    consentConfig
                ) {
                    continuation.resume(
                        BlueStackAdapterStatus(
                            it.state.toInitState(),
                            adapterInitConfig.name,
                            it.message
                        )
                    )
                }
            }
            emit(status)
        } else {
            emit(
                BlueStackAdapterStatus(
                    BlueStackAdapterInitializationState.NOT_READY,
                    adapterInitConfig.name,
                    "Couldn't able to parse ${adapterInitConfig.name} init params"
                )
            )
        }
    }

    /**
     * Maps the SDK state onto the adapter enum; any state other than NOT_READY or READY becomes
     * UNKNOWN.
     */
    private fun InitState.toInitState(): BlueStackAdapterInitializationState {
        return when (this) {
            InitState.NOT_READY -> BlueStackAdapterInitializationState.NOT_READY
            InitState.READY -> BlueStackAdapterInitializationState.READY
            else -> BlueStackAdapterInitializationState.UNKNOWN
        }
    }
}
