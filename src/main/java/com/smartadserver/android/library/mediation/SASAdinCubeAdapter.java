/*
 * Bridges mediation requests to the AdinCube SDK. The four-argument a() reads the app key, ad
 * type, reward and consent from the parameter map and clears the previous banner, native ad and
 * reward. It then starts a banner, rewarded, interstitial or native load depending on the
 * SASAdView subclass and adType. The content object it builds shows a ready interstitial or
 * rewarded ad, or asks for user consent instead when that is required and not yet asked. The
 * app-key and consent-asked flags are static and shared by every instance; b() releases the
 * per-request state.
 */
package com.smartadserver.android.library.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.adincube.sdk.AdChoicesView;
import com.adincube.sdk.AdinCube;
import com.adincube.sdk.AdinCubeBannerEventListener;
import com.adincube.sdk.AdinCubeInterstitialEventListener;
import com.adincube.sdk.AdinCubeNativeEventListener;
import com.adincube.sdk.AdinCubeRewardedEventListener;
import com.adincube.sdk.AdinCubeUserConsentEventListener;
import com.adincube.sdk.BannerView;
import com.adincube.sdk.NativeAd;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.exception.SASAdDisplayException;
import com.smartadserver.android.library.model.SASNativeVideoAdElement;
import com.smartadserver.android.library.model.SASReward;
import com.smartadserver.android.library.rewarded.SASRewardedInterstitialView;
import com.smartadserver.android.library.ui.SASAdChoicesView;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.util.SASUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mediation SDK adapter for AdinCube.
 */
public class SASAdinCubeAdapter implements SASMediationSDKAdapter {

    /**
     * Static, so AdinCube.setAppKey runs only on the first request in the process; later requests
     * with a different APPLICATION_ID keep the first key.
     */
    private static boolean appKeySet = false;
    /**
     * Shared by all adapter instances and never reset in this class, so once it is set
     * askUserConsent shows no further prompt in this process.
     */
    static boolean consentAsked = false;

    /**
     * Rebuilt on every request; its methods read adView and nativeAdContent when called, so they
     * reflect the latest request.
     */
    private SASMediationAdContent adContent = null;
    private SASMediationAdContent.NativeAdContent nativeAdContent = null;

    /**
     * Set only by a banner request; it stays null for the interstitial, rewarded and native
     * formats.
     */
    private View adView;
    /**
     * destroyBanner nulls this at the start of every request, so the banner branch always creates
     * a fresh view.
     */
    private BannerView bannerView = null;
    private AdinCubeBannerEventListener bannerListener = null;


    /**
     * Listeners are created lazily and kept for the adapter's lifetime; the interstitial and
     * rewarded ones are registered with the SDK only when first created.
     */
    private AdinCubeInterstitialEventListenerImpl interstitialListener;
    private AdinCubeNativeEventListenerImpl nativeListener;
    private AdinCubeRewardedEventListenerImpl rewardedListener;

    private NativeAd nativeAd;
    SASAdView currentAdView = null;

    /**
     * Null when the request has no reward or its amount is not a number.
     */
    private SASReward reward = null;

    SASMediationSDKAdapter.AdRequestHandler requestHandler;

    /**
     * Reset to false at the start of every request; together with consentAsked it decides whether
     * showing an ad first asks for consent.
     */
    boolean consentRequired = false;

    /**
     * Checks whether the AdinCube SDK is on the classpath by loading its class by name; a missing
     * class gives false instead of an exception.
     */
    @Override
    public boolean c() {
        boolean classFound = false;
        try {
            Class.forName("com.adincube.sdk.AdinCube");
            classFound = true;
        } catch (ClassNotFoundException e) {}
        return classFound;
    }

    @Override
    public void a(final Context context,
                 final SASAdView sasAdView,
                 final HashMap<String, String> parameters,
                 final SASMediationSDKAdapter.AdRequestHandler requestHandler) {

        // Cleared first so that a non-banner request never exposes the previous banner view.
        adView = null;

        //get appKey from the parameters Map
        String appKey = parameters.get("APPLICATION_ID");

        // -1 marks an unknown type; Integer.parseInt also throws NumberFormatException for null,
        // so a missing adType leaves -1 as well.
        int adType = -1;
        try {
            adType = Integer.parseInt(parameters.get("adType"));
        } catch (NumberFormatException nfe) {
            // ignore, leaves type as -1
        }

        consentRequired = false;

        SASUtil.a("SASAdinCubeAdapter", "AdinCube requestAd adType:" + adType);

        // get rewarded data
        String rewardJsonString = parameters.get("reward");
        // The empty defaults make Double.parseDouble fail below, so a missing reward, bad JSON or
        // a missing amount all leave reward null.
        String rewardCurrency = "";
        String rewardAmount = "";
        if (rewardJsonString != null) {
            JSONObject rewardJson;
            try {
                rewardJson = new JSONObject(rewardJsonString);
                rewardCurrency = rewardJson.optString("currency", "");
                rewardAmount = rewardJson.optString("amount", "");
            } catch (JSONException e) {
                // ignore leaving rewardCurrency and rewardAmount values as-is...
            }
        }

        // handler
        this.requestHandler = requestHandler;

        // currentAdView
        currentAdView = sasAdView;

        // destroy previous bannerView if any
        destroyBanner();

        // destroy previous Native if any
        destroyNative();

        // clear previous reward and parse current one
        clearReward();
        // Example: reward {"currency":"coins","amount":"10"} gives currency coins and amount 10.0,
        // while amount "ten" leaves reward null.
        try {
            reward = new SASReward(rewardCurrency, Double.parseDouble(rewardAmount));
        } catch (NumberFormatException e) {
            // ignore leaving reward as null
        }

        if (!SASAdinCubeAdapter.appKeySet) {
            appKeySet = true;
            AdinCube.setAppKey(appKey);
        }

        // Consent
        String gdprApplies = parameters.get("gdprapplies");

        String consent = SASUtil.l(context);

        // Consent goes to AdinCube only when the request context is an Activity, because every
        // UserConsent call here casts to one; any other context leaves the SDK's consent state
        // unchanged.
        if (context instanceof Activity) {
            if (consent != null) {
                // Accepted when GDPR is explicitly off or the stored consent is exactly "1".
                // Example: gdprapplies "FALSE" with consent "0" accepts, while a missing
                // gdprapplies with consent "0" declines.
                boolean accepted = "false".equalsIgnoreCase(gdprApplies) || "1".equals(consent);

                if (accepted) {
                    AdinCube.UserConsent.setAccepted((Activity) context);
                } else {
                    AdinCube.UserConsent.setDeclined((Activity) context);
                }
            } else {
                // With no stored consent the user is declined, whatever gdprapplies says.
                AdinCube.UserConsent.setDeclined((Activity) context);
            }
        }

        adContent = new SASMediationAdContent() {

            @Override
            public void c() throws SASAdDisplayException {
                // Showing requires the SASAdView's context to be an Activity, because of this
                // cast.
                final Activity activity = (Activity) sasAdView.getContext();

                // When consent is required and not yet asked, this call shows the consent prompt
                // instead of the ad; the ad itself is shown only on a later call.
                if (sasAdView instanceof SASRewardedInterstitialView) {
                    if (!d()) {
                        throw new SASAdDisplayException("No AdinCube Rewarded video ready to display");
                    }

                    if (consentRequired && !consentAsked) {

                        AdinCube.UserConsent.setEventListener(new AdinCubeUserConsentEventListener() {

                        });

                        askUserConsent(activity);
                    } else {
                        AdinCube.Rewarded.show(activity);
                    }
                } else {
                    if (AdinCube.Interstitial.isReady(activity)) {
                        if (consentRequired && !consentAsked) {
                            AdinCube.UserConsent.setEventListener(new AdinCubeUserConsentEventListener() {
                            });

                            askUserConsent(activity);
                        } else {
                            AdinCube.Interstitial.show(activity);
                        }
                    } else {
                        throw new SASAdDisplayException("No AdinCube Interstitial ready to display");
                    }
                }
            }

            @Override
            public boolean d() {
                // Checks only the AdinCube rewarded ad against the view's Activity, for any kind
                // of view.
                return AdinCube.Rewarded.isReady((Activity) sasAdView.getContext());
            }

            @Override
            public View a() {
                // Returns the banner from the latest banner request, or null for the other
                // formats.
                return adView;
            }

            @Override
            public NativeAdContent b() {
                return nativeAdContent;
            }
        };

        // The format is chosen by view type first. SASBannerView gives a banner.
        // SASInterstitialView gives a rewarded ad when adType is 2, and an interstitial for any
        // other value including -1. Any other view loads a native ad.
        if (sasAdView instanceof SASBannerView) {
            // Banner Format
            if (bannerListener == null) {
                bannerListener = new AdinCubeBannerEventListenerImpl();
            }

            if (bannerView == null) {
                // Created on the SASAdView's Activity, so banner placements also require an
                // Activity context.
                bannerView = AdinCube.Banner.createView((Activity) sasAdView.getContext(), AdinCube.Banner.Size.BANNER_AUTO);
                AdinCube.Banner.setEventListener(bannerView, bannerListener);

                //for dev
                if (SASUtil.a) {
                    bannerView.setBackgroundColor(Color.BLUE);
                }
            }

            bannerView.load();
            // Exposed once loading has started; this method does not wait for the load to finish.
            adView = bannerView;
        } else if (sasAdView instanceof SASInterstitialView) {

            // Interstitial format
            if (adType == 2) {
                // Rewarded format
                if (rewardedListener == null) {
                    rewardedListener = new AdinCubeRewardedEventListenerImpl();
                    AdinCube.Rewarded.setEventListener(rewardedListener);
                }

                AdinCube.Rewarded.fetch((Activity) sasAdView.getContext());
            } else {
                if (interstitialListener == null) {
                    interstitialListener = new AdinCubeInterstitialEventListenerImpl();
                    AdinCube.Interstitial.setEventListener(interstitialListener);
                }

                AdinCube.Interstitial.init((Activity) sasAdView.getContext());
            }
        } else {
            // Native Format
            if (nativeListener == null) {
                nativeListener = new AdinCubeNativeEventListenerImpl();
                // Icon and cover image caching is turned off only once, when the first native
                // listener is created.
                AdinCube.Native.disableImageCaching(NativeAd.Image.Type.ICON);
                AdinCube.Native.disableImageCaching(NativeAd.Image.Type.COVER);
            }

            // Unlike the other formats, native loading passes the request context without casting
            // it to Activity.
            AdinCube.Native.load(context, nativeListener);
        }
    }

    @Override
    public SASMediationAdContent a() {
        // Returns the content built by the latest request, or null before the first one.
        return adContent;
    }

    /**
     * Detaches the listener before destroying the view; with no banner it only resets the field,
     * so it can be called more than once.
     */
    private void destroyBanner() {
        if (bannerView != null) {
            AdinCube.Banner.setEventListener(bannerView, null);
            bannerView.destroy();
        }
        bannerView = null;
    }

    private void clearReward() {
        reward = null;
    }

    private void destroyNative() {
        AdinCube.Native.destroy(nativeAd);
        nativeAd = null;
    }

    @Override
    public void b() {
        currentAdView = null;

        destroyBanner();
        clearReward();
        destroyNative();
    }


    /**
     * AdinCube AdinCubeBannerEventListener Implementation
     */
    private class AdinCubeBannerEventListenerImpl implements AdinCubeBannerEventListener {

    }

    //region Interstitial
    class AdinCubeInterstitialEventListenerImpl implements AdinCubeInterstitialEventListener {
        /**
         * Private, so only code inside SASAdinCubeAdapter can create this listener.
         */
        private AdinCubeInterstitialEventListenerImpl() {
        }
    }
    //endregion

    //region Rewarded
    class AdinCubeRewardedEventListenerImpl extends AdinCubeRewardedEventListener {
        /**
         * Private, so only code inside SASAdinCubeAdapter can create this listener.
         */
        private AdinCubeRewardedEventListenerImpl() {
        }
    }

    //endregion

    //region Native
    private class AdinCubeNativeEventListenerImpl extends AdinCubeNativeEventListener {
    }

    /**
     * AdinCube NativeAdContent Implementation
     */
    class AdinCubeNativeAdContent implements SASMediationAdContent.NativeAdContent {

        /**
         * Every getter dereferences this, so it must be set before any getter is called.
         */
        NativeAd nativeAd;
        /**
         * Set on each view passed to a(View, View[]).
         */
        View.OnClickListener clickListener;

        AdChoicesView adChoicesView;
        ViewGroup mediaContainer;
        /**
         * Views from the last registration, kept so that a(View) can undo their click handling.
         */
        View clickableViews[];

        SASAdinCubeAdapter adapter;

        @Override
        public String a() {
            return nativeAd.getTitle();
        }

        @Override
        public String b() {
            return nativeAd.getDescription();
        }

        @Override
        public String d() {
            // A missing icon gives an empty URL.
            return nativeAd.getIcon() != null ? nativeAd.getIcon().getUrl() : "";
        }

        @Override
        public int e() {
            // The icon width and height fall back to -1 when the icon or its size is unknown; the
            // Integer is unboxed only after the null check.
            if (nativeAd.getIcon() != null) {
                Integer w = nativeAd.getIcon().getWidth();

                if (w != null) {
                    return w;
                }
            }
            return -1;
        }

        @Override
        public int f() {
            if (nativeAd.getIcon() != null) {
                Integer h = nativeAd.getIcon().getHeight();

                if (h != null) {
                    return h;
                }
            }
            return -1;
        }

        @Override
        public String g() {
            // Cover values follow the same rules as the icon: an empty URL and -1 sizes when the
            // cover is absent.
            return nativeAd.getCover() != null ? nativeAd.getCover().getUrl() : "";
        }

        @Override
        public int h() {
            if (nativeAd.getCover() != null) {
                Integer w = nativeAd.getCover().getWidth();

                if (w != null) {
                    return w;
                }
            }
            return -1;
        }

        @Override
        public int i() {
            if (nativeAd.getCover() != null) {
                Integer h = nativeAd.getCover().getHeight();

                if (h != null) {
                    return h;
                }
            }
            return -1;
        }

        @Override
        public float j() {
            return nativeAd.getRating();
        }

        @Override
        public String k() {
            return nativeAd.getCallToAction();
        }

        /**
         * Fields with no AdinCube counterpart return empty strings, or null for the video element
         * and view.
         */
        @Override
        public String m() {
            return "";
        }

        @Override
        public String n() {
            return "";
        }

        @Override
        public SASNativeVideoAdElement l() {
            return null;
        }

        @Override
        public View a(Context context) {
            return null;
        }

        @Override
        public String c() {
            return "";
        }

        /**
         * Undoes a(View, View[]) by removing click listeners and clickability from the stored
         * views and detaching the AdChoices view. mediaContainer is kept, so a later registration
         * reuses the container already linked to the ad.
         */
        @Override
        public void a(View parentView) {
            if (clickableViews != null) {
                for (View currentView : clickableViews) {
                    currentView.setOnClickListener(null);
                    currentView.setClickable(false);
                }
            }

            // remove adChoicesView from parent if any
            if (adChoicesView != null) {
                ViewParent parent = adChoicesView.getParent();

                // Only a ViewGroup parent can remove a child; a view with no parent is left as it
                // is.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(adChoicesView);
                }
            }
        }

        @Override
        public void a(View parentView, View[] clickableViews) {
            // set the clickable views
            if (clickableViews != null) {
                // A null array keeps the previous views and their listeners untouched.
                this.clickableViews = clickableViews;

                for (View currentView : clickableViews) {
                    currentView.setOnClickListener(clickListener);
                }
            }

            // set the media container as the native ad media container
            if (mediaContainer == null) {
                // Created and linked to nativeAd only on the first registration for this content
                // object; later calls keep that first link.
                mediaContainer = new RelativeLayout(parentView.getContext()) {
                    {
                        if (SASUtil.a) {
                            setBackgroundColor(Color.RED);
                        }
                    }
                };

                AdinCube.Native.link(mediaContainer, nativeAd);
            }

            // Search for the corresponding SASAdChoicesView in parentView
            SASAdChoicesView sasAdChoicesView = (SASAdChoicesView) SASMediationSDKUtil.a(parentView, SASAdChoicesView.class);
            // An AdChoices view is made only when parentView holds a SASAdChoicesView; each such
            // call creates a new one and replaces the stored reference.
            if (sasAdChoicesView != null) {
                adChoicesView = new AdChoicesView(parentView.getContext()) {
                    {
                        if (SASUtil.a) {
                            setBackgroundColor(Color.GREEN);
                        }
                    }
                };

                adChoicesView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                sasAdChoicesView.setDelegateAdChoiceView(adChoicesView);

                adChoicesView.setNativeAd(nativeAd);
            }
        }
    }

    //endregion

    private void askUserConsent(final Context context) {
        // Checks and sets the flag in one block; nothing happens for a non-Activity context or
        // when consent is not required.
        synchronized (this) {
            if ((context instanceof Activity) && consentRequired && !consentAsked) {
                AdinCube.UserConsent.ask((Activity) context);

                consentAsked = true;
            }
        }
    }
}
