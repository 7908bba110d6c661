// Stand-in for the ad SDK's factory (the SDK is not served): no ad is ever served; every load fails.
package com.soltebex;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.soltebex.listener.MNGBannerListener;
import com.soltebex.listener.MNGInterstitialListener;
import com.soltebex.listener.MNGRefreshListener;
import com.soltebex.util.MNGAdSize;
import com.soltebex.util.MNGPreference;

/**
 * Loads banners and interstitials for one placement. There is no ad network here: a load keeps the
 * factory busy until the failure is reported, asynchronously on the main looper as the SDK would.
 */
public class SolteBexFactory {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String placementId;
    private MNGBannerListener bannerListener;
    private MNGInterstitialListener interstitialListener;
    private boolean busy;

    public SolteBexFactory(Activity activity) {
    }

    /** Nothing to set up without an ad network, so the SDK counts as initialised. */
    public static boolean isInitialized() {
        return true;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerListener(MNGBannerListener listener) {
        bannerListener = listener;
    }

    /** No banner is ever shown, so none is refreshed. */
    public void setRefreshListener(MNGRefreshListener listener) {
    }

    public void setInterstitialListener(MNGInterstitialListener listener) {
        interstitialListener = listener;
    }

    public void loadBanner(MNGAdSize size, MNGPreference preference) {
        busy = true;
        mainHandler.post(() -> {
            busy = false;
            if (bannerListener != null) bannerListener.bannerDidFail(noAd());
        });
    }

    public void loadInterstitial(MNGPreference preference) {
        busy = true;
        mainHandler.post(() -> {
            busy = false;
            if (interstitialListener != null) interstitialListener.interstitialDidFail(noAd());
        });
    }

    /** Drops pending reports and listeners; the factory reports nothing afterwards. */
    public void releaseMemory() {
        mainHandler.removeCallbacksAndMessages(null);
        busy = false;
        bannerListener = null;
        interstitialListener = null;
    }

    private Exception noAd() {
        return new Exception("No ad available for placement " + placementId);
    }
}
