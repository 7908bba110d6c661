// Stand-in for Firebase Analytics (not served): nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /** The property would go to the analytics service, which is not reached here. */
    public void setUserProperty(String name, String value) {
    }
}
