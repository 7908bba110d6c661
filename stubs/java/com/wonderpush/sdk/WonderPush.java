// Stand-in for the WonderPush SDK (not served): no push service; properties stay in memory, ids are absent as on a fresh install.
package com.wonderpush.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class WonderPush {
    private static final JSONObject properties = new JSONObject();

    private WonderPush() {
    }

    public static void initialize(Context context, String clientId, String clientSecret) {
    }

    /** Merges the given keys into the installation's properties; a null value removes its key. */
    public static void putProperties(JSONObject values) {
        synchronized (properties) {
            try {
                for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (values.isNull(key)) properties.remove(key);
                    else properties.put(key, values.get(key));
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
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
