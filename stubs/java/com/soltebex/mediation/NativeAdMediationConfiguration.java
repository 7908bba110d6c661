// Stand-in for the ad SDK's native mediation request (the SDK is not served): the two bundles plus the native options.
package com.soltebex.mediation;

import android.os.Bundle;

import com.soltebex.nativead.NativeAdOptions;

public class NativeAdMediationConfiguration extends MediationParams {
    private final NativeAdOptions nativeOptions;

    public NativeAdMediationConfiguration(Bundle serverParameters, Bundle mediationExtras, NativeAdOptions nativeOptions) {
        super(serverParameters, mediationExtras);
        this.nativeOptions = nativeOptions;
    }

    public NativeAdOptions nativeOptions() {
        return nativeOptions;
    }
}
