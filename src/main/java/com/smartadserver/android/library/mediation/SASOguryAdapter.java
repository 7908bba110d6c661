/*
 * Serves Ogury interstitials through the mediation interface. The four-argument a() rejects
 * non-interstitial views and non-Activity contexts through the request handler. It starts the
 * Presage SDK once per adapter with the apikey parameter, then creates and loads a new
 * interstitial on the request's Activity. The no-argument a() returns a content object that shows
 * that interstitial only once it has loaded, with no rewarded, view or native content.
 */
package com.smartadserver.android.library.mediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.exception.SASAdDisplayException;
import com.smartadserver.android.library.ui.SASAdView;

import io.presage.Presage;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

import java.util.HashMap;

/**
 * Mediation SDK adapter for Ogury.
 */

public class SASOguryAdapter implements SASMediationSDKAdapter {

    private AdRequestHandler requestHandler;
    /**
     * Replaced on every request; the content object reads this field when showing, so it shows the
     * newest interstitial.
     */
    private PresageInterstitial interstitial;
    /**
     * The SDK is started only on the first request; each request creates its interstitial on its
     * own Activity.
     */
    private boolean requested = false;
    /**
     * Set to the SDK singleton on the first request.
     */
    private Presage presage = null;

    @Override
    public void a(Context context, SASAdView adView, HashMap<String, String> parameters, AdRequestHandler requestHandler) {

        if (!(adView instanceof SASInterstitialView)) {
            requestHandler.a("Ogury ad mediation only supports presageInterstitial ad placements");
            return;
        }

        if (!(context instanceof Activity)) {
            requestHandler.a("Ogury ad mediation requires the Context of the SASAdView to be an Activity");
            return;
        }

        this.requestHandler = requestHandler;

        Log.i("SASOgurySDKAdapter", "requestAd");

        if (!requested) {
            requested = true;

            presage = Presage.getInstance();

            // A missing apikey passes null to start.
            String apikey = parameters.get("apikey");
            presage.start(apikey, context);
        }

        interstitial = new PresageInterstitial((Activity) context);

        interstitial.setInterstitialCallback(new PresageInterstitialCallback() {
        });

        interstitial.load();
    }

    @Override
    public SASMediationAdContent a() {
        return new SASMediationAdContent() {

            @Override
            public void c() throws SASAdDisplayException {
                // An absent or unloaded interstitial is skipped without throwing
                // SASAdDisplayException.
                if (interstitial != null && interstitial.isLoaded()) {
                    interstitial.show();
                }
            }

            @Override
            public boolean d() {
                return false;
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
    public boolean c() {
        // Any exception while loading the class, not just ClassNotFoundException, marks the SDK as
        // unavailable.
        boolean available = true;
        try {
            Class.forName("io.presage.Presage");
        } catch (Exception e) {
            available = false;
        }
        return available;
    }

    @Override
    public void b() {
        // Only logs; the interstitial, the handler and the started SDK are kept.
        Log.i("SASOgurySDKAdapter", "destroy() method has been called");
    }
}
