/*
 * Gates a location collection flow behind an app id, an advertising id and a consent mode, all
 * held in static companion fields. configure must run first: it stores those values, saves the app
 * id, loads the debug flag and returns the one shared instance. start reads the advertising id on
 * an IO coroutine, then checkAdIdThenStart moves to the main thread and goes on to startLocation
 * or stop. startLocation runs the consent check only when a consent string is stored. It also
 * registers a preference listener, so a later change to either consent key re-enters the same
 * path.
 */
package com.dravolin

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils

import androidx.annotation.Keep
import androidx.lifecycle.ProcessLifecycleOwner

import com.dravolin.global.SdkInfo
import com.dravolin.helper.AdIdProvider
import com.dravolin.helper.AppLog
import com.dravolin.helper.consent.ConsentChecker
import com.dravolin.helper.data.ConsentStorage
import com.dravolin.helper.data.PreferenceSharedHelper
import com.dravolin.receiver.LocationFusedReceiver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import preferences.DefaultPreferences

class DravoLin {

    /**
     * Filled once by preferencesListener, so the same object is unregistered and registered on
     * each pass.
     */
    private var mPreferencesListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    /**
     * Any exception, including one from startLocation, is caught and dropped, so a failure here
     * leaves nothing started and logs nothing.
     */
    suspend fun checkAdIdThenStart(advertisingId: String) {
        try {
            withContext(Dispatchers.Main) {
                // An empty id stops the receiver through the stored context instead of starting.
                if (advertisingId.isNotEmpty()) {
                    try
                    {
                        AppLog.info("mAdvertise Location V ",version)
                    }
                    catch (e: Exception) {
                    }
                    AppLog.info("Initializing", "Start")
                    startLocation()
                } else {
                    AppLog.error("Initializing", "Advertising ID not available")
                    stop(context)
                }
            }
        } catch (e: Exception) {
        }

    }

    // Restarts the location flow whenever one of the stored consent strings changes
    private val preferencesListener: SharedPreferences.OnSharedPreferenceChangeListener
        private get() {
            if (mPreferencesListener == null) {
                // Built only once. A new lambda on each call would make the unregister in
                // startLocation miss the earlier registration.
                mPreferencesListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
                    if ((TextUtils.equals(key, "IABTCF_TCString") ||
                                TextUtils.equals(key, "IABConsent_ConsentString")))
                    {
                        startLocation()
                    }
                }
            }
            return mPreferencesListener!!
        }


    private fun initializeLocation() {
        if (context != null) {
            AppLog.info("Initializing", "Run - Init")

            val lifecycleObserver = AppLifecycleObserver(context!!)
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
            LocationFusedReceiver.initialize(context!!)
        } else {
            AppLog.error("Initializing", "Context Null")
        }
    }

    /**
     * Called from checkAdIdThenStart and from the listener. With no stored consent string it only
     * registers the listener and waits for one to be saved.
     */
    fun startLocation() {
        if (context != null) {
            if (ConsentStorage.getConsentString(context) != null) {
                startWithConsentFlag()
            }

            // Unregistering before registering keeps a single registration of the cached listener
            // when this runs repeatedly.
            DefaultPreferences.get(context)
                .unregisterOnSharedPreferenceChangeListener(preferencesListener)
            DefaultPreferences.get(context)
                .registerOnSharedPreferenceChangeListener(preferencesListener)
        } else {
            AppLog.warn("Initializing", "Context Null")
        }
    }

    private fun startWithConsentFlag() {
        // Mode 1 starts with no check, 2 needs the IAB check and 3 the Madvertise check. Any other
        // value, including the default 0, stops.
        when (consentFlag) {

            1 ->{
                AppLog.info("Initializing", "Run - Provide consent")
            }
            2 ->{
                AppLog.info("Initializing", "Run - Check IAB")

                if (!ConsentChecker.checkIabConsent(context!!)) {
                    stop(context)
                    return
                }
            }
            3 -> {
                AppLog.info("Initializing", "Run - Check Madvertise")

                if (!ConsentChecker.checkMadvertiseConsent(context!!)) {
                    stop(context)
                    return
                }
            }
            else -> {
                AppLog.info("Initializing", "Not Run - Default")
                stop(context)
                return
            }
        }
        // Reached only for mode 1 or after a passed check.
        initializeLocation()
    }

    fun setDebugModeEnabled(debugMode: Boolean) {
        // Throws if configure has not supplied a context.
        val instance = PreferenceSharedHelper.getInstance(context!!)
        instance?.setDebugMode(if (debugMode) "1" else "0")
        // Read back from storage, so a null helper leaves debug logging off.
        AppLog.isDebugModeEnabled = instance?.isDebugMode() == true
    }

    fun start() {

        if (!TextUtils.isEmpty(appId)) {
            val context = context
            if (context != null) {

                // The scope is not kept, so nothing here can cancel a running lookup.
                val scope = CoroutineScope(Dispatchers.IO)
                scope.launch {
                    val advertisingId = AdIdProvider.getAdId(context)
                    checkAdIdThenStart(advertisingId)
                }
            }

        }

        else {
            AppLog.error("Initializing", "App ID not available")
        }

    }

    @Keep
    companion object {
        private var context: Context? = null
        private var appId: String? = null
        private var consentFlag = 0
        /**
         * Created with the companion, so configure always returns this same non-null instance.
         */
        private val dravoLin: DravoLin? =
            DravoLin()

        @JvmStatic
        val version: String
            get() {

                return SdkInfo.getVersion()
            }

        private fun initializeDebug() {
            AppLog.isDebugModeEnabled = PreferenceSharedHelper.getInstance(context!!)?.isDebugMode() ?: false
        }

        @JvmStatic
        fun configure(
            context: Context?,
            appId: String?,
            consentFlag: Int
        ): DravoLin? {

            Companion.context = context
            Companion.appId = appId
            Companion.consentFlag = consentFlag

            // With a null context the fields are still overwritten, but nothing is saved and the
            // debug flag is left as it was.
            if (Companion.context != null) {

                PreferenceSharedHelper.getInstance(context!!)?.setAppId(Companion.appId)
                initializeDebug()
            }

            return dravoLin
        }



        @JvmStatic
        fun stop(context: Context?) {
            // Only the receiver is stopped. The preference listener stays registered.
            if (context != null) {

                LocationFusedReceiver.stop(context)
            }
            else {
                AppLog.error("Initializing", "Stop not run - Context Null")
            }
        }
    }
}
