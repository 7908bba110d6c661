/*
 * Loads a native ad with an Ad Manager request. The content URL is taken from the server
 * parameters when it is valid, then the shared helper adds keywords, targeting and consent extras
 * from the mediation extras.
 */
package com.soltebex.mediation.google

import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.soltebex.mediation.NativeAdMediationConfiguration

internal class AdManagerNativeLoader(private val context: Context) : BaseNativeAdapter(context) {
    
    override fun performLoad(adLoader: AdLoader, nativeAdMediationConfiguration: NativeAdMediationConfiguration) {
        adLoader.loadAd(createRequestBuilder(nativeAdMediationConfiguration).build())
    }

    private fun createRequestBuilder(config: NativeAdMediationConfiguration): AdManagerAdRequest.Builder {
        val builder = AdManagerAdRequest.Builder()
        val contentUrl = config.getServerParameters().getString("contentUrl", "")
        if (AdRequestHelper.isValidContentUrl(contentUrl)) {
            builder.setContentUrl(contentUrl)
        }
        // Runs after the server-parameter URL is set, so a valid contentUrl in the extras is set
        // again later on the same builder.
        AdRequestHelper.applyRequestOptions(builder, config.getMediationExtras(), context)
        return builder
    }
    
}
