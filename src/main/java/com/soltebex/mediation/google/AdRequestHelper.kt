/*
 * Fills an AdMob or Ad Manager request builder from mediation extras and the stored TCF consent.
 * Keywords, custom targeting and the content URL come from the extras bundle, while the
 * non-personalized flag comes from decoding the consent string. A null extras bundle skips
 * everything but the consent check.
 */
package com.soltebex.mediation.google

import android.content.Context
import android.os.Bundle
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.soltebex.util.MNGUtilsCmp
import tcf.TCString

object AdRequestHelper {

    fun applyRequestOptions(adRequestBuilder: AdRequest.Builder,
                            mediationExtras: Bundle?,
                            context: Context) {

        mediationExtras?.let { bundle ->
            val keyword = bundle.getString("keyword")
            if (!keyword.isNullOrEmpty()) {

                // Splits on semicolons and drops trailing empties, e.g. "sport;team=red;" gives
                // ["sport", "team=red"]; every entry is added as a keyword, paired or not.
                val keywordArray = keyword.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                keywordArray.forEach { keyword ->
                    adRequestBuilder.addKeyword(keyword)
                    if (!keyword.contains("=")) {
                        return@forEach
                    }
                    // Only the first two parts are used: "a=b=c" targets a to b, while "a="
                    // shrinks to one part and "=b" has an empty key, so both are skipped.
                    val key = keyword.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    if (key.size < 2) {
                        return@forEach
                    }
                    val key0 = key[0]
                    val key1 = key[1]
                    if (key0.isNotEmpty() && key1.isNotEmpty()) {
                        // Custom targeting is added only on an Ad Manager builder; a plain
                        // AdRequest builder gets the keywords alone.
                        if (adRequestBuilder is AdManagerAdRequest.Builder) {
                            adRequestBuilder.addCustomTargeting(key0, key1)
                        }
                    }
                }
            }

            val contentUrl = bundle.getString("contentUrl")
            if (contentUrl != null && isValidContentUrl(contentUrl)) {
                adRequestBuilder.setContentUrl(contentUrl)
            }
        }

        if (shouldRequestNonPersonalizedAds(context)) {
            val extras = Bundle().apply {
                putString("npa", "1")
            }
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
    }

    // True when the TCF consent string grants neither vendor nor purpose consent
    private fun shouldRequestNonPersonalizedAds(context: Context): Boolean {
        // A missing consent string or any decode failure returns false, so the npa extra is not
        // added.
        return try {
            val consentString = MNGUtilsCmp.getConsentStringTCF(context)
            val tcData = consentString?.let { TCString.decode(it) }
            return tcData != null && tcData.vendorConsent.isEmpty() && tcData.purposesConsent.isEmpty()
        } catch (e: Exception) {
            false
        }
    }

    fun isValidContentUrl(contentUrl: String?): Boolean {
        // Trimming strips spaces and control characters only for the check, and callers still pass
        // on the untrimmed string. A URL is valid when it has 1 to 512 characters after trimming.
        if (contentUrl != null && contentUrl.trim { it <= ' ' }.isNotEmpty()) {
            return contentUrl.trim { it <= ' ' }.length <= 512
        }
        return false
    }
}
