// Stand-in for the ad SDK's native ad options (the SDK is not served): a plain holder.
package com.soltebex.nativead;

public final class NativeAdOptions {
    private final int adChoicesPlacement;
    private final boolean returnUrlsForImageAssets;

    public NativeAdOptions(int adChoicesPlacement, boolean returnUrlsForImageAssets) {
        this.adChoicesPlacement = adChoicesPlacement;
        this.returnUrlsForImageAssets = returnUrlsForImageAssets;
    }

    public int adChoicesPlacement() {
        return adChoicesPlacement;
    }

    public boolean returnUrlsForImageAssets() {
        return returnUrlsForImageAssets;
    }
}
