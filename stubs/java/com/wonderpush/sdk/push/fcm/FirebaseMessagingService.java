// Stand-in for the WonderPush SDK's FCM hand-over (not served): with no push service, no message is the SDK's.
package com.wonderpush.sdk.push.fcm;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public final class FirebaseMessagingService {
    private FirebaseMessagingService() {
    }

    /** Returns whether the SDK handled the message: never, here. */
    public static boolean onMessageReceived(Context context, RemoteMessage message) {
        return false;
    }
}
