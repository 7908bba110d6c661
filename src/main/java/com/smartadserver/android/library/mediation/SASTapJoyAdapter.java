/*
 * Serves TapJoy interstitial and rewarded placements. The request method rejects non-interstitial
 * views, stores the view, handler and placement name, and checks the SDK key and placement name.
 * It then passes any GDPR settings to Tapjoy and connects. The content object reads the placement
 * field when called and shows content only when a placement exists and is ready; b() clears that
 * field.
 */
package com.smartadserver.android.library.mediation;

import android.content.Context;
import android.view.View;

import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.exception.SASAdDisplayException;
import com.smartadserver.android.library.ui.SASAdView;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.Tapjoy;

import java.util.HashMap;

/**
 * Mediation SDK adapter for TapJoy.
 */
public class SASTapJoyAdapter implements SASMediationSDKAdapter {

    private SASMediationSDKAdapter.AdRequestHandler requestHandler;
    private TJPlacement placement;

    private String placementName;
    private SASAdView adView;

    @Override
    public boolean c() {
        // Availability is decided by loading TJPlacement by name; any exception gives false.
        boolean available = true;
        try {
            Class.forName("com.tapjoy.TJPlacement");
        } catch (Exception e) {
            available = false;
        }
        return available;
    }

    @Override
    public void a(final Context context,
                           SASAdView sasAdView,
                           HashMap<String, String> parameters,
                           SASMediationSDKAdapter.AdRequestHandler handler) {

        if (!(sasAdView instanceof SASInterstitialView)) {
            handler.a("TapJoy ad mediation only supports interstitial and rewarded ad placements");
            return;
        }

        // fetch the network specific parameters
        String SDKKey = parameters.get("appSDKKey");
        placementName = parameters.get("placementName");

        // Stored before the checks below, so a request that fails them still replaces the previous
        // view and handler.
        adView = sasAdView;
        requestHandler = handler;

        // Both values must be non-null and non-empty; an empty placementName fails even with a
        // valid key, and connect is then not called.
        if (SDKKey == null || SDKKey.length() == 0 || placementName == null || placementName.length() == 0) {
            handler.a("TapJoy's SDKKey or PlacementName is null or empty.");
            return;
        }

        // Consent
        String gdprApplies = parameters.get("gdprapplies");
        // Set only when the parameter is present; any value other than "false" in any case marks
        // the user as subject to GDPR, so "1" or "true" both give true.
        if (gdprApplies != null) {
            Tapjoy.subjectToGDPR(!"false".equalsIgnoreCase(gdprApplies));
        }

        // The consent string is passed through as is, and only when present.
        String consent = parameters.get("gdprconsent");
        if (consent != null) {
            Tapjoy.setUserConsent(consent);
        }

        // ---- Connect to tapjoy
        Tapjoy.connect(context, SDKKey, null, new TJConnectListener() {});
    }

    @Override
    public SASMediationAdContent a() {
        return new SASMediationAdContent() {

            @Override
            public void c() throws SASAdDisplayException {
                // Content that is not ready is skipped without throwing.
                if (placement != null && placement.isContentReady()) {
                    placement.showContent();
                }
            }

            @Override
            public boolean d() {
                // With no placement, including after b(), the content is not ready.
                return placement != null && placement.isContentReady();
            }

            @Override
            public View a() {
                return null;
            }

            @Override
            public NativeAdContent b() {
                return null;
            }
        };
    }

    @Override
    public void b() {
        // Only the placement is released; the stored view, handler and placement name remain.
        placement = null;
    }
}
