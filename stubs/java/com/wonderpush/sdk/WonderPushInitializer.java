// Stand-in for the WonderPush SDK (not served): the hook an app implements to initialise the SDK.
package com.wonderpush.sdk;

import android.content.Context;

public interface WonderPushInitializer {
    void initialize(Context context);
}
