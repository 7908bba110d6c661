// Stand-in for the ad SDK's banner refresh callbacks (the SDK is not served).
package com.soltebex.listener;

public interface MNGRefreshListener {
    void onRefreshSucceed();

    void onRefreshFailed(Exception error);
}
