// Stand-in for the ad SDK's interstitial callbacks (the SDK is not served).
package com.soltebex.listener;

public interface MNGInterstitialListener {
    void interstitialDidLoad();

    void interstitialDidFail(Exception error);

    void interstitialDidShown();

    void interstitialDisappear();
}
