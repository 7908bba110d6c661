/*
 * Receives GCM push bundles and routes each one down one of two paths. Bundles with a custom JSON
 * payload and no aps key update the in-memory profile and post events while the app is in the
 * foreground; otherwise they go to the WonderPush SDK. Every other bundle is routed by its type
 * key to a show method. Each show method either acts in-app or builds a launch Intent for the
 * Launch screen. showNotification then optionally downloads a thumbnail, and postNotification
 * builds and posts the system notification.
 */
package mobi.zalmerix.Smax.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;

import androidx.core.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GcmListenerService;
import com.wonderpush.sdk.ac;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.net.URL;

import mobi.zalmerix.Smax.App;
import mobi.zalmerix.Smax.Launch;
import mobi.zalmerix.Smax.R;
import mobi.zalmerix.Smax.api.ApiClient;
import mobi.zalmerix.Smax.ui.HomeFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service receiving GCM messages. Each message is logged, then either dispatched in-app
 * or shown as a notification.
 */
public class SmaxGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        // Logs every incoming bundle before any filtering.
        App.log("SmaxGcmListenerService", bundle.toString());

        if (bundle.containsKey("custom") && !bundle.containsKey("aps")) {
            if ( App.isForeground ) {
                try {
                    // Example payload: {"type":"matches","cn":"3"} sets the new-match count to 3.
                    // For certification, ct "accepted" and wg "1" set both event flags. Any
                    // exception, such as a missing key or a non-numeric cn, is logged and ends
                    // processing, so state changed before the failure stays changed.
                    JSONObject json = new JSONObject(bundle.getString("custom"));

                    String type = json.getString("type");
                    if (type.equals("certification")) {
                        CertificationEvent e = new CertificationEvent();

                        e.accepted = json.getString("ct").equals("accepted") ? true : false;
                        e.withGift = json.getString("wg").equals("1") ? true : false;

                        if ( App.currentProfile != null ) {
                            App.currentProfile.setCertified(e.accepted);
                            ApiClient.refreshProfile(false);
                        }

                        EventBus.a().c(e);
                    }
                    else if (type.equals("matches")) {
                        if ( App.currentProfile != null ) {
                            App.currentProfile.setNewMatchesCount(Integer.parseInt(json.getString("cn")));
                        }
                        EventBus.a().c(new HomeFragment.NewMatchesEvent());
                    }
                }
                catch(Exception e) {
                    Crashlytics.logException(e);
                }
            }
            else {
                ac.a(this.getApplicationContext(), from, bundle);
            }
        }
        else {
            // Any bundle without custom, or with both custom and aps, takes the notification path.
            dispatchNotification(bundle);
        }
    }

    /**
     * Empty bundles and bundles without a type are ignored, and unknown types fall through every
     * branch without effect.
     */
    private void dispatchNotification(Bundle bundle) {
        if (bundle.isEmpty()) {
            return;
        }

        if (!bundle.containsKey("type")) {
            return;
        }

        String type = bundle.getString("type");
        if (type.equals("message_received")) {
            showMessageNotification(bundle);
        }
        else if (type.equals("matches")) {
            showMatchNotification(bundle);
        }
        else if (type.equals("smax_from_girl")) {
            showSmaxNotification(bundle);
        }
        else if (type.equals("certification")) {
            showCertificationNotification(bundle);
        }
        else if (type.equals("reengagement")) {
            showReengagementNotification(bundle);
        }
    }

    /**
     * Chat messages never notify while the app is in the foreground, and a silent value of "true"
     * suppresses them as well.
     */
    private void showMessageNotification(Bundle bundle) {
        if (App.isForeground) {
            return;
        }

        if (bundle.containsKey("silent")) {
            if (bundle.getString("silent").equals("true")) {
                // Don't show message if user doesn't want it
                return;
            }
        }

        String msg = String.format(getString(R.string.notif_txt_new_message), bundle.getString("from_pseudo"));
        Intent intent = new Intent(getApplicationContext(), Launch.class);
        // Giving each Intent a unique data URI keeps PendingIntents apart, because Intent matching
        // compares data. Without it, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier
        // notification's Intent.
        intent.setData(Uri.parse("custom://" + SystemClock.elapsedRealtime()));
        intent.putExtra("notif_type", bundle.getString("type"));
        intent.putExtra("start", "Chat");
        intent.putExtra("pid", bundle.getString("from_id"));
        intent.putExtra("pseudo", bundle.getString("from_pseudo"));
        showNotification(intent, msg, bundle);
    }

    /**
     * Needs an aps entry holding a JSON string with an alert text. The screen to open comes from
     * landingScreen and defaults to "near", and JSON errors are logged with no notification.
     */
    private void showReengagementNotification(Bundle bundle) {
        if (App.isForeground) {
            return;
        }

        if (!bundle.containsKey("aps")) {
            return;
        }

        try {
            JSONObject aps = new JSONObject(bundle.getString("aps"));
            String msg = aps.getString("alert");

            Intent intent = new Intent(getApplicationContext(), Launch.class);
            intent.setData(Uri.parse("custom://" + SystemClock.elapsedRealtime()));
            intent.putExtra("notif_type", bundle.getString("type"));
            intent.putExtra("start", aps.optString("landingScreen", "near"));
            showNotification(intent, msg, bundle);
        }
        catch(JSONException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * In the foreground, a match only updates the count and notifies the home screen; a bad cn is
     * logged, but the event is still created.
     */
    private void showMatchNotification(Bundle bundle) {
        if (App.isForeground) {
            if ( App.currentProfile != null ) {
                try {
                    App.currentProfile.setNewMatchesCount(Integer.parseInt(bundle.getString("cn")));
                }
                catch (NumberFormatException e) {
                    Crashlytics.logException(e);
                }
            }
            EventBus.a().c(new HomeFragment.NewMatchesEvent());
            return;
        }

        if (bundle.containsKey("silent")) {
            if (bundle.getString("silent").equals("true")) {
                // Don't show message if user doesn't want it
                return;
            }
        }

        String msg = String.format(getString(R.string.notif_new_match), bundle.getString("from_pseudo"));

        Intent intent = new Intent(this, Launch.class);
        intent.setData(Uri.parse("custom://" + SystemClock.elapsedRealtime()));
        intent.putExtra("notif_type", bundle.getString("type"));
        intent.putExtra("start", "Match");
        intent.putExtra("pid", bundle.getString("from_id"));
        intent.putExtra("pseudo", bundle.getString("from_pseudo"));
        intent.putExtra("avatar", bundle.getString("normal"));

        showNotification(intent, msg, bundle);
    }
    
    private void showSmaxNotification(Bundle bundle) {
        if (App.isForeground) {
            return;
        }

        if (bundle.containsKey("silent")) {
            if (bundle.getString("silent").equals("true")) {
                // Don't show message if user doesn't want it
                return;
            }
        }

        // With no gender key the sender is treated as "f". Any value other than "f" selects the
        // text for a man.
        String to = "f";
        if (bundle.containsKey("gender")) {
            to = bundle.getString("gender");
        }
        String msg = String.format(getString(to.equals("f") ? R.string.notif_new_smax_from_woman : R.string.notif_new_smax_from_man), bundle.getString("from_pseudo"));

        Intent intent = new Intent(this, Launch.class);
        intent.setData(Uri.parse("custom://" + SystemClock.elapsedRealtime()));
        intent.putExtra("start", "Smaxed");
        intent.putExtra("notif_type", bundle.getString("type"));
        intent.putExtra("pid", bundle.getString("from_id"));
        intent.putExtra("pseudo", bundle.getString("from_pseudo"));

        showNotification(intent, msg, bundle);
    }

    /**
     * The foreground path mirrors the custom-payload handling, but it reads keys with defaults, so
     * a missing ct or wg yields false. In the background, the text shown is the server's message
     * value.
     */
    private void showCertificationNotification(Bundle bundle) {
        if (App.isForeground) {
            CertificationEvent e = new CertificationEvent();

            e.accepted = bundle.getString("ct", "").equals("accepted") ? true : false;
            e.withGift = bundle.getString("wg", "0").equals("1") ? true : false;

            if ( App.currentProfile != null ) {
                App.currentProfile.setCertified(e.accepted);
                ApiClient.refreshProfile(false);
            }

            EventBus.a().c(e);
        }
        else {
            Intent intent = new Intent(this, Launch.class);
            intent.setData(Uri.parse("custom://" + SystemClock.elapsedRealtime()));
            intent.putExtra("notif_type", bundle.getString("type"));
            showNotification(intent, bundle.getString("message"), bundle);
        }
    }
    
    /**
     * With no thumb key the notification is posted at once without a large icon. Otherwise the
     * image is fetched off the calling thread and the notification is posted from a(Bitmap).
     */
    private void showNotification(final Intent intent, final String message, final Bundle bundle) {
        if (!bundle.containsKey("thumb")) {
            postNotification(intent, bundle, message, null);
        }
        else {
            // Download the thumbnail off the main thread before posting
            new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Void... arg) {
                    try {
                        URL url = new URL(bundle.getString("thumb"));
                        Bitmap thumb = BitmapFactory.decodeStream(url.openConnection().getInputStream());

                        // The thumbnail is scaled to a 64 dp square in pixels. For example, a
                        // density of 2.0 gives 128 by 128, and the aspect ratio is not kept.
                        int heightDp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());

                        if (thumb != null) {
                            return Bitmap.createScaledBitmap(thumb, heightDp, heightDp, false);
                        }
                    }
                    catch (Exception e) {
                    }
                    return null;
                }

                @Override
                protected void a(Bitmap result) {
                    postNotification(intent, bundle, message, result);
                }
                
            }.executeOnExecutor(AsyncTask.b);
        }
    }
    
    private void postNotification(Intent intent, Bundle bundle, String message, Bitmap thumb) {
        NotificationManager notificationMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_ACTIVITY_CLEAR_TOP makes tapping the notification return to an existing Launch
        // instance and drop the activities stacked above it, instead of adding another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .a(R.drawable.status_bar)
                .a(getString(R.string.app_name))
                .b(message)
                .e(message);
        builder.setStyle(new NotificationCompat.BigTextStyle().c(message));
        if (thumb != null) {
            builder.setLargeIcon(thumb);
        }
        if (bundle.containsKey("ts")) {
            // ts must be a decimal number string, since Long.valueOf throws on anything else.
            builder.a(Long.valueOf(bundle.getString("ts")));
        }
        builder.a(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        Notification notif = builder.b();
        notif.flags |= Notification.FLAG_AUTO_CANCEL;
        // The LED blinks in the app's colour, 500 ms on and 500 ms off; auto-cancel removes the
        // notification once it is tapped.
        notif.ledARGB = 0xFFA11264;
        notif.flags |= Notification.FLAG_SHOW_LIGHTS;
        notif.ledOnMS = 500;
        notif.ledOffMS = 500;

        notif.defaults |= Notification.DEFAULT_VIBRATE;
        notif.defaults |= Notification.DEFAULT_SOUND;

        // The id is the hash of from_id plus type. A later notification of the same type from the
        // same sender therefore replaces the earlier one, for example "42matches". Bundles without
        // from_id share one id per type, so each reengagement replaces the last.
        notificationMgr.notify((bundle.getString("from_id", "") + bundle.getString("type", "default")).hashCode(), notif);

    }

    /**
     * Carries the two flags parsed from ct and wg for certification updates handled while the app
     * is in the foreground.
     */
    public static class CertificationEvent {
        public boolean accepted;
        public boolean withGift;
    }
}
