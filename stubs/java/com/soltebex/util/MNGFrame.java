// Stand-in for the ad SDK's banner frame (the SDK is not served): no banner is shown, so none is ever resized.
package com.soltebex.util;

public final class MNGFrame {
    private MNGFrame() {
    }
}
