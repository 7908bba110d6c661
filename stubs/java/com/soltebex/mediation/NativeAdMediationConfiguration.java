// Stand-in for the ad SDK's native mediation request (the SDK is not served): the two bundles; nothing reads the native options.
package com.soltebex.mediation;

import android.os.Bundle;

import com.soltebex.nativead.NativeAdOptions;

public class NativeAdMediationConfiguration extends MediationParams {
    public NativeAdMediationConfiguration(Bundle serverParameters, Bundle mediationExtras, NativeAdOptions nativeOptions) {
        super(serverParameters, mediationExtras);
    }
}
