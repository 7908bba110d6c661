/*
 * Sets up the WonderPush SDK when it is asked to initialize. It first reads the push sender ids
 * from resources into a public field, then passes the context and client credentials to
 * WonderPush.initialize.
 */
package mobi.zalmerix.Smax.notification;

import android.content.Context;

import com.wonderpush.sdk.WonderPush;
import com.wonderpush.sdk.WonderPushInitializer;

import mobi.zalmerix.Smax.R;

public class WonderPushInitializerImpl implements WonderPushInitializer {
    public String pushSenderIds;

    @Override
    public void initialize(Context context) {
        pushSenderIds = context.getString(R.string.push_sender_ids);
        WonderPush.initialize(context, "YOUR_WONDERPUSH_CLIENT_ID", "YOUR_WONDERPUSH_CLIENT_SECRET");
    }
}
