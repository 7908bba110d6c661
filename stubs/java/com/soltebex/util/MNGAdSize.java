// Stand-in for the ad SDK's ad sizes (the SDK is not served).
package com.soltebex.util;

public final class MNGAdSize {
    /** A banner as wide as its container. */
    public static final MNGAdSize MNG_DYNAMIC_BANNER = new MNGAdSize();

    private MNGAdSize() {
    }
}
