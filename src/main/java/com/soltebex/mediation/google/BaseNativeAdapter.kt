/*
 * Turns a Google native ad into the SDK's MNGNativeObject and binds the host's views to a Google
 * NativeAdView. loadAd builds the ad options and an AdLoader, then leaves the actual request to
 * the subclass through performLoad. A loaded ad is cached and converted, then handed to the load
 * listener, whose returned callback later receives clicks and errors. registerViewForInteraction
 * needs a loaded ad: it creates the NativeAdView, places it in the container and binds the
 * headline, icon, call-to-action and media. Image-only media is finished later by a Glide target,
 * and destroy cancels that request and releases every cached view and object.
 */
package com.soltebex.mediation.google

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.children

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.soltebex.MNGNativeObject
import com.soltebex.listener.MNGNativeObjectListener
import com.soltebex.mediation.MediationAdLoadListener
import com.soltebex.mediation.MediationNativeAdCallback
import com.soltebex.mediation.NativeAdMediationConfiguration
import com.soltebex.util.AdLogger
import com.soltebex.util.MNGDisplayType
import com.soltebex.util.MNGUtils
import com.soltebex.util.ScaleTypeResolver
import com.soltebex.views.MAdvertiseNativeContainer

internal abstract class BaseNativeAdapter(private val context: Context): MNGNativeObjectListener {

    /**
     * The tag is the simple name of the nested companion class, so log lines read "Companion"
     * rather than the adapter's own name.
     */
    private val logTag: String = Companion::class.java.simpleName

    internal companion object

    /** Maps the adChoicesPlacement integer into the equivalent Google type */
    private fun mapAdChoicesPlacement(placement: Int) =
        when(placement) {
            // Only 1, 2 and 3 choose a corner here; any other value, such as 0 or 7, falls through
            // to top-right.
            1 -> NativeAdOptions.ADCHOICES_TOP_LEFT
            2 -> NativeAdOptions.ADCHOICES_BOTTOM_RIGHT
            3 -> NativeAdOptions.ADCHOICES_BOTTOM_LEFT
            else -> NativeAdOptions.ADCHOICES_TOP_RIGHT
        }

    /** Builds a parsed MNGNativeObject from a Google native ad and its context */
    private fun buildNativeObject(ad: NativeAd?, context: Context) =
        MNGNativeObject(context, this).apply {
            // With a null ad the object keeps only its context and listener, and no display type
            // or badge is set.
            ad ?: return@apply

            ad.headline?.let { title =  it }
            ad.advertiser?.let { socialContext =  it }
            ad.body?.let { body =  it }
            ad.callToAction?.let { callToAction =  it }
            // Only the first image supplies the cover URL; a null or empty list leaves the cover
            // unset.
            ad.images.takeIf { it?.isNotEmpty() == true }?.let { adCoverImageUrl = "${it[0].uri}" }
            ad.icon?.let { adIconUrl = "${it.uri}" }
            ad.price?.let { priceText =  it }
            displayType = MNGDisplayType.MNGDisplayTypeContent
            setBadge(MNGUtils.getBitmapFromView(MNGNativeObject.getBadge(context)))
        }

    /**
     * These fields hold state across loadAd, registerViewForInteraction, the nested Glide target
     * and destroy, which reads and clears them.
     */
    private var nativeAd: NativeAd? = null
    private var mediationCallback: MediationNativeAdCallback? = null
    private var mngNativeObject: MNGNativeObject? = null
    private var adView: NativeAdView? = null
    private var glideRequest: Target<Drawable>? = null
    private var container: MAdvertiseNativeContainer? = null

    protected val contextObj get() = context


    protected abstract fun performLoad(loader: AdLoader, config: NativeAdMediationConfiguration)

    /** Caches the loaded native ad and passes the built MNG native object to the listener */
    private fun onNativeAdLoaded(mediationAdLoadListener: MediationAdLoadListener, nativeAd: NativeAd) {
        this.nativeAd = nativeAd
        this.mngNativeObject = buildNativeObject(nativeAd, context)
        // The listener's return value becomes the callback for clicks and errors; if it is not a
        // MediationNativeAdCallback or is null, those events are dropped.
        this.mediationCallback = mediationAdLoadListener.onSuccess(mngNativeObject!!) as MediationNativeAdCallback?
    }

    private fun addAdViewToContainer(container: MAdvertiseNativeContainer?) {
        container ?: return

        container.resetContainer()
        adView?.let { container.addSubParent(it) }
    }

    override fun registerViewForInteraction(
        container: MAdvertiseNativeContainer?,
        mediaContainer: ViewGroup,
        iconView: ImageView?,
        callToActionView: View?
    ) {
        // A null container is reported through the callback, which is itself still null if no ad
        // has loaded, so the error can be lost.
        if (container == null) {
            mediationCallback?.onError(IllegalArgumentException("MAdvertiseNativeContainer container can't be null"))
            return
        }
        this.container = container

        adView = NativeAdViewFactory.createNativeAdView(context)
        adView?.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT)

        // The ad view must exist and sit in the container before binding, because the bind steps
        // assign views to it and bindMediaView returns early without it.
        addAdViewToContainer(container)
        bindHeadline(container)
        bindIcon(iconView)
        bindCallToAction(callToActionView)
        bindMediaView(mediaContainer)
    }

    private fun bindHeadline(container: MAdvertiseNativeContainer) {
        // Only direct children are searched, and a TextView matches when its text equals the ad
        // headline; with a null headline nothing matches and a log line is written.
        container.children
            .filter { it is TextView && it.text == nativeAd?.headline }
            .toList()
            .takeIf { it.isNotEmpty() }
            ?.let { adView?.headlineView = it.first() }
            ?: run {
                AdLogger.log(logTag, "HeadlineView not found")
            }
    }

    private fun bindCallToAction(callToActionView: View?) {
        callToActionView?.let { adView?.callToActionView = it }
    }

    private fun bindIcon(iconView: ImageView?) {
        iconView?.let { imageView ->
            if (nativeAd?.icon != null) {
                // A drawable is present when the ad was loaded without image URLs only; otherwise
                // the icon is loaded from its URI, and an ad without an icon gets a transparent
                // image.
                if (nativeAd?.icon?.drawable != null) {
                    imageView.setImageDrawable(nativeAd?.icon?.drawable)
                } else if (mngNativeObject != null && nativeAd?.icon?.uri != null) {
                    mngNativeObject?.displayIcon(imageView, "${nativeAd?.icon?.uri}")
                }
            } else {
                imageView.setImageResource(android.R.color.transparent)
            }
            // The image view is registered as the icon view even when it only shows the
            // transparent placeholder.
            adView?.iconView = imageView
        }
    }

    private fun bindMediaView(mediaContainer: ViewGroup?) {
        mediaContainer ?: return

        // Media is bound only when the container, cached ad, ad view and media content all exist;
        // a failed check leaves the media area untouched.
        nativeAd ?: return
        adView ?: return
        nativeAd?.mediaContent ?: return

        val mediaView = NativeAdViewFactory.createMediaView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        }

        // Video creatives are attached at once, while image-only ones wait for Glide to fetch the
        // first image.
        if (nativeAd?.mediaContent?.videoController?.hasVideoContent() == true) {
            // Video creative: attach its media content to the media view
            nativeAd?.let { ad ->
                mediaView.apply {
                    ad.mediaContent?.let { setMediaContent(it) }
                    adView?.mediaView = this

                    mediaContainer.run {
                        removeAllViews()
                        addView(this@apply)
                    }

                    // setNativeAd comes after the media view is assigned, so the ad view already
                    // holds every bound view when it is tied to the ad.
                    adView?.setNativeAd(ad)
                }
            }
        } else {
            // Image-only creative: load its main image manually
            val imageUri = nativeAd?.images?.firstOrNull()?.uri ?: return
            // The target is kept so destroy can clear the request and so the result is placed only
            // while this adapter is alive.
            glideRequest = Glide.with(context)
                .load(imageUri)
                .into(MediaImageTarget(
                    mediaView,
                    this, mediaContainer))
        }

    }

    /** Glide target that places the ad's loaded main image into the media view */
    class MediaImageTarget(
        private val mediaView: MediaView,
        private val adapter: BaseNativeAdapter,
        private val group: ViewGroup
    ): CustomTarget<Drawable>() {
        /**
         * Called when the request is cleared, for example by destroy, so the media content stops
         * holding the Glide drawable.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
            adapter.nativeAd?.mediaContent?.setMainImage(null)
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            // The scale type is changed only when the resolver returns one for this drawable.
            ScaleTypeResolver.resolve(resource)?.let { mediaView.setImageScaleType(it) }
            adapter.nativeAd?.let { nativeAd ->
                nativeAd.mediaContent?.setMainImage(resource)
                nativeAd.mediaContent?.let { mediaView.setMediaContent(it) }
                // The steps repeat the video path: set the content, register the media view, swap
                // it into the container, then attach the ad.
                adapter.adView?.mediaView = mediaView

                group.run {
                    removeAllViews()
                    addView(mediaView)
                }
                adapter.adView?.setNativeAd(nativeAd)
            }
        }
    }

    /** Class responsible for handling mediator callbacks from Google */
    class AdLoadListener(private val mediationAdLoadListener: MediationAdLoadListener,
                         private val adapter: BaseNativeAdapter): AdListener() {
        override fun onAdClicked() {
            // Clicks reach the host only through the callback returned by the listener on a
            // successful load.
            adapter.mediationCallback?.onAdClicked()
        }

        override fun onAdFailedToLoad(loadError: LoadAdError) {
            // Only the message of the Google error is passed on; its code and domain are dropped.
            mediationAdLoadListener.onFailure(Exception(loadError.message))
        }
    }

    fun loadAd(
        nativeAdMediationConfiguration: NativeAdMediationConfiguration,
        mediationAdLoadListener: MediationAdLoadListener
    ) {
        // returnUrlsForImageAssets decides whether bindIcon gets a ready drawable or must load the
        // icon from its URI; video always starts unmuted.
        val options = NativeAdOptions.Builder()
            .setAdChoicesPlacement(mapAdChoicesPlacement(nativeAdMediationConfiguration.nativeOptions().adChoicesPlacement()))
            .setReturnUrlsForImageAssets(nativeAdMediationConfiguration.nativeOptions().returnUrlsForImageAssets())
            .setVideoOptions(
                VideoOptions
                    .Builder()
                    .setStartMuted(false).build()).build()

        // Without a "unitId" server parameter the load fails at once and no loader is built.
        val adUnitId = nativeAdMediationConfiguration.serverParameters().getString("unitId") ?: run {
            mediationAdLoadListener.onFailure(Exception("No AdUnitId found"))
            return
        }

        val adLoaderBuilder = NativeAdViewFactory.createAdLoaderBuilder(context, adUnitId)

        val loader = adLoaderBuilder
            .forNativeAd {
                // Each delivered ad replaces the cached ad and object and asks the listener for a
                // new callback.
                onNativeAdLoaded(mediationAdLoadListener, it)
            }
            .withNativeAdOptions(options)
            .withAdListener(AdLoadListener(mediationAdLoadListener, this))
            .build()

        // The subclass decides how the request is issued from the built loader and the
        // configuration.
        performLoad(loader, nativeAdMediationConfiguration)
    }

    open fun destroy() {
        // The Glide request is cleared before nativeAd is nulled, so the target's onLoadCleared
        // can still reach the ad's media content.
        Glide.with(context).clear(glideRequest)
        glideRequest = null
        mediationCallback = null

        nativeAd = null

        // The container is reset before its reference is dropped, removing the ad view placed
        // there during registration.
        container?.resetContainer()
        container = null

        adView?.destroy()
        adView = null

        // The MNG object is destroyed last, after the views that may still show its icon are
        // released.
        mngNativeObject?.destroy()
        mngNativeObject = null
    }

}
