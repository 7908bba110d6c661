/*
 * Each call to startDeviceVerification makes its own MainScope, so runs share no state besides the
 * prefs flag, and the last run to finish decides it. Failed responses go to ApiErrorLogger, yet
 * the flow goes on with whatever body there is; only an exception jumps to the catch, which stores
 * false.
 */
package app.safety

import android.app.Activity
import android.content.SharedPreferences
import android.widget.Toast
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import mobi.zalmerix.smax.App
import mobi.zalmerix.smax.entity.Device
import mobi.zalmerix.smax.entity.SafetyData
import profile.api.ApiErrorLogger
import profile.api.AppConfig

/**
 * Device attestation: asks the API for a nonce (safety/nonce), has the device attest it, and sends
 * the signed result (jws) to safety/validation. The outcome is kept in prefs under
 * "safety_validated". The attestation itself is the platform's service, which cannot be had here:
 * attest() stands in for it and has none to give, so the server does not validate the device.
 */
class SafetyVerifier(
    private val deviceUid: String,
    private val activity: Activity,
    private val api: AppConfig,
    private val prefs: SharedPreferences
) {

    /** Runs the whole flow in the background; showResult also tells the outcome in a toast. */
    fun startDeviceVerification(showResult: Boolean) {
        // MainScope runs on the main dispatcher; the scope is cancelled by its own coroutine at
        // the end.
        val scope = MainScope()
        scope.launch {
            val device = Device().apply {
                type = "android"
                uid = deviceUid
            }
            var outcome: String
            try {
                // The nonce request carries the device only, with no attestation.
                val nonceResponse = api.api.requestSafetyNonce(SafetyData(device, null))
                if (!nonceResponse.isSuccessful) ApiErrorLogger.handleError(nonceResponse)
                val nonce = nonceResponse.body()?.nonce
                val jws = attest(nonce)
                // A null jws is only logged; validation is still requested with it.
                if (jws == null) App.log("SafetyVerifier", "device attestation unavailable")
                val validation = api.api.validateSafety(SafetyData(device, jws))
                if (!validation.isSuccessful) ApiErrorLogger.handleError(validation)
                // Only an explicit true counts: a missing body or a null isOk gives false.
                val ok = validation.body()?.isOk == true
                prefs.edit().putBoolean("safety_validated", ok).apply()
                outcome = if (ok) "Device validated" else "Device not validated"
            } catch (e: Exception) {
                App.logException(e)
                // Whichever step throws, the flag is reset to false, so an earlier true does not
                // survive a failed run.
                prefs.edit().putBoolean("safety_validated", false).apply()
                // An exception with the message timeout gives Device not validated: timeout.
                outcome = if (e.message.isNullOrEmpty()) "Device not validated" else "Device not validated: ${e.message}"
            }
            if (showResult && !activity.isFinishing) {
                Toast.makeText(activity, outcome, Toast.LENGTH_LONG).show()
            }
            scope.cancel()
        }
    }

    /** The device's signed attestation of the nonce, or null when it has none to give. */
    private fun attest(nonce: String?): String? = null
}
