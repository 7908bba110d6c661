/*
 * Creates a new AdLoader.Builder, AdManagerNativeLoader, MediaView or NativeAdView from a context
 * on every call, so these objects are all constructed in one place.
 */
package com.soltebex.mediation.google

import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAdView

object NativeAdViewFactory {

    fun createAdLoaderBuilder(context: Context, adUnit: String): AdLoader.Builder {
        return AdLoader.Builder(context, adUnit)
    }

    fun createNativeLoader(context: Context): AdManagerNativeLoader {
        return AdManagerNativeLoader(context)
    }

    fun createMediaView(context: Context): MediaView {
        return MediaView(context)
    }

    fun createNativeAdView(context: Context): NativeAdView {
        return NativeAdView(context)
    }

}
