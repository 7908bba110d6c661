// Stand-in for the WonderPush SDK (not served): no push service is reached; ids are absent as on a fresh install.
package com.wonderpush.sdk;

import android.content.Context;

import org.json.JSONObject;

public final class WonderPush {

    private WonderPush() {
    }

    /**
     * The credentials are ignored here; the SDK initialises itself with them.
     */
    public static void initialize(Context context, String clientId, String clientSecret) {
    }

    /** The installation's properties would go to the push service, which is not reached here. */
    public static void putProperties(JSONObject values) {
    }

    /** No installation is ever registered. */
    public static String getInstallationId() {
        return null;
    }

    /** No push token is ever obtained. */
    public static String getPushToken() {
        return null;
    }
}
