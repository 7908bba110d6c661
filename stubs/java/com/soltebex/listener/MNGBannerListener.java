// Stand-in for the ad SDK's banner callbacks (the SDK is not served).
package com.soltebex.listener;

import android.view.View;

import com.soltebex.util.MNGFrame;

public interface MNGBannerListener {
    void bannerDidLoad(View bannerView, int position);

    void bannerDidFail(Exception error);

    void bannerResize(MNGFrame frame);
}
