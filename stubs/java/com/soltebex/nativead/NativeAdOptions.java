// Stand-in for the ad SDK's native ad options (the SDK is not served): built by the mediation factory, read by nothing here.
package com.soltebex.nativead;

public final class NativeAdOptions {
    public NativeAdOptions(int adChoicesPlacement, boolean returnUrlsForImageAssets) {
    }
}
