package mobi.zalmerix.Smax;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.taltator.addapptr.AATKit;

import mobi.zalmerix.Smax.activity.BaseActivity;
import mobi.zalmerix.Smax.activity.BannedActivity;
import mobi.zalmerix.Smax.activity.MenuActivity;
import mobi.zalmerix.Smax.activity.RegisterActivity;
import mobi.zalmerix.Smax.dialog.AlertDialogFragment;
import mobi.zalmerix.Smax.tasks.FetchCreditsTask;
import mobi.zalmerix.Smax.tasks.RefreshCreditsTask;
import mobi.zalmerix.Smax.util.AdManager;
import mobi.zalmerix.Smax.util.DisplayUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Splash/launch activity
 */
public class Launch extends BaseActivity {

    /**
     * Holds only the interstitial timeout, kept apart from the shared handler.
     */
    private Handler timeoutHandler;

    /**
     * Location services client
     */
    private FusedLocationProviderClient locationClient;

    /**
     * True as soon as the next activity may be launched,
     * set after the interstitial ad or its timeout
     */
    private boolean readyToLaunch;
    /**
     * Flag set to true if the session was opened successfully
     */
    private boolean sessionValid;
    /**
     * Flag set to true if the user is registered
     */
    private boolean registered;
    /**
     * Flag set to true if the app version is too old
     */
    private boolean updateRequired;
    /**
     * session opening server error message
     */
    private String message;
    /**
     * Optional extras received from intent
     */
    private Bundle intentExtras;
    /**
     * Flag set to true to prevent launching several activities when receiving several session* events
     */
    private boolean launchingNext = false;

    /**
     * Keep track of activity stopped state (onStop)
     */
    private boolean stopped = false;

    public Launch() {
        super(false, "", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        io.fabric.sdk.android.Fabric.with(this, new Crashlytics());

        Crashlytics.setUserIdentifier(App.getUserId(getApplicationContext()));

        setContentView(R.layout.launch_activity);
        timeoutHandler = new Handler();
        readyToLaunch = false;
        handler = new Handler();

        // Extras are kept only when the intent carries a "start" string; they are forwarded to
        // MenuActivity once.
        if (getIntent().getStringExtra("start") != null) {
            intentExtras = getIntent().getExtras();
        }

        // Counts launches until the value is set to -1, which stops counting. A stored 0 becomes
        // 1, 1 becomes 2, and so on.
        int showDialogVoteFor = prefs.getInt("show_dialog_vote_for", 0);
        if (showDialogVoteFor != -1) {
            prefs.edit().putInt("show_dialog_vote_for", showDialogVoteFor + 1).apply();
        }

        trackEvent(this, "launch", "launch");

        // Check for Google Play Services
        if (!checkPlayServices()) {
            return;
        }

        // Checks run in order, and each failure shows a message and finishes. A missing location
        // permission is requested with code 1, and startSession runs from
        // onRequestPermissionsResult.
        if (DisplayUtils.isEmulator()) {
            // Emulators not allowed
            BaseActivity.showMessage(this, R.string.emulator_forbidden, -1).show();
            finish();
        } else if (!isNetworkAvailable()) {
            // No Internet connection at all
            BaseActivity.showMessage(this, R.string.error_network_unavalaible, -1).show();
            finish();
        } else if (!Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            // No SD card available (mandatory)
            BaseActivity.showMessage(this, R.string.capture_error_sd_card_unavailable, -1).show();
            finish();
        } else if (androidx.core.content.b_2.b(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission to get the user location
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        } else {
            // Permission OK
            startSession();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Read by onRequestPermissionsResult to drop results that arrive after the activity
        // stopped.
        stopped = true;
    }

    /**
     * Start the location and session services
     */
    private void startSession() {
        // The client must exist before requestLocation uses it.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        requestLocation();
        // Its result comes back as a RefreshCreditsEvent on the main thread.
        new RefreshCreditsTask(getApplicationContext(), apiClient, userStore, prefs).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Request the last known location
     */
    private void requestLocation() {
        // Checked again because this also runs after the permission dialog.
        if (androidx.core.content.b_2.b(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The last location can be null; storeLocation then keeps the previous
            // App.lastLocation.
            locationClient.getLastLocation().addOnSuccessListener(Launch::storeLocation);
        }
    }

    /**
     * Store location in application
     *
     * @param location location to store
     */
    private static void storeLocation(Location location) {
        if (location == null) return;
        App.lastLocation = location;
    }

    /**
     * Check whether Google Play Services is available or not
     *
     * @return true if google play services seem okay
     */
    protected boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        // 9000 is the request code given to the error dialog.
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode,
                    this, 9000);
            if (dialog != null) {
                mobi.zalmerix.Smax.dialog.ErrorDialogFragment errorFragment = new mobi.zalmerix.Smax.dialog.ErrorDialogFragment();

                errorFragment.setDialog(dialog);
                errorFragment.show(getSupportFragmentManager(), "Location Updates");
            }

            return false;
        }
    }

    /**
     * Process session/init result
     *
     * @param result session/init result
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshCreditsTask.RefreshCreditsEvent result) {
        App.log("LaunchActivity", "InitSessionTask end");

        // A ban wins over every other result and ends this activity.
        if (result.banned) {
            Intent intent = new Intent(this, BannedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        // An update requirement is checked before session fields are copied, so they keep their
        // previous values.
        if (result.updateMandatory) {
            forceUpdate();
            return;
        }

        registered = result.registered;
        sessionValid = result.sessionValid;
        message = result.message;

        // A valid session shows the server message here; an invalid one shows it in the error
        // dialog in launchNextActivity.
        if (sessionValid && message != null) {
            BaseActivity.showMessage(this, message, 0).show();
        }

        // Registered users with billing wait for FetchCreditsEvent before the interstitial step.
        if (registered && billing != null) {
            new FetchCreditsTask(getApplicationContext(), apiClient, prefs, billing, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }

        maybeShowInterstitial();
    }

    /**
     * Process credits fetch result
     *
     * @param result - FetchCreditsEvent event
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FetchCreditsTask.FetchCreditsEvent result) {
        // Unavailable billing is only reported and never blocks the launch.
        if (!result.billingAvailable) {
            BaseActivity.showMessage(this, R.string.billing_unavailable, -1).show();
        }

        maybeShowInterstitial();
    }

    /**
     * Show the interstitial ad with a timeout (if registered) else launch next activity
     * immediately
     */
    private void maybeShowInterstitial() {
        // Registered users get the interstitial, and the 15 s timeout guarantees a launch if the
        // ad never finishes. The timeout is not removed, so the ad event and the timeout can both
        // arrive; launchingNext ignores the second.
        if (registered && BaseActivity.isInForeground(this)) {
            timeoutHandler.postDelayed(interstitialTimeout, 15000L);
            showInterstitial();
        } else {
            readyToLaunch = true;
            launchNextActivity();
        }
    }

    private Runnable interstitialTimeout = new Runnable() {
        @Override
        public void run() {
            App.log("LaunchActivity", "interstitial time out after " + 15000);
            readyToLaunch = true;
            launchNextActivity();
        }
    };

    /**
     * Shows the interstitial ad
     */
    public void showInterstitial() {
        // Foreground usage timer reset
        prefs.edit().putLong("foreground_usage_timer", 0).apply();

        BaseActivity.trackEvent(this, "adverline", "[adverline_interstitial_call]");

        AATKit.showPlacement(AdManager.getInstance(getAdContext()).getInterstitialPlacementId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto reload is paired with the stop in onPause.
        AATKit.startPlacementAutoReload(AdManager.getInstance(getAdContext()).getInterstitialPlacementId());
        startService(new Intent(this, MdService.class));
        // A launch skipped while paused is retried here.
        if (readyToLaunch) {
            launchNextActivity();
        }
    }

    @Override
    protected void onPause() {
        AATKit.stopPlacementAutoReload(AdManager.getInstance(getAdContext()).getInterstitialPlacementId());
        super.onPause();
    }

    /**
     * Start an activity for result
     *
     * @param intent      activity intent
     * @param requestCode request code for onActivityResult call
     */
    @Override
    public void startActivityForResult2(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /**
     * Called when a new intent is delivered; keeps its extras for the next activity
     *
     * @param intent launch intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        App.log("LaunchActivity", "onNewIntent() " + (intent.getExtras() != null ? intent.getExtras().toString() : ""));
        // The "start" extra is removed so the same intent is not handled twice.
        if (intent.getStringExtra("start") != null) {
            intentExtras = intent.getExtras();
            intent.removeExtra("start");
        }
    }

    /**
     * Launch content activity
     */
    private void launchNextActivity() {
        App.log("Launch", "isLaunchingNextActivity=" + launchingNext);
        // Several events can reach this method, and only the first one launches.
        if (launchingNext) return;
        // Returns before launchingNext is set, so a paused call can still launch later from
        // onResume.
        if (paused) return;
        launchingNext = true;

        // Tested before sessionValid because forceUpdate also clears sessionValid.
        if (updateRequired) {
            AlertDialogFragment.newInstance(getString(R.string.update_mandatory), getString(R.string.ok), getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent browserIntent = new Intent("android.intent.action.VIEW");
                            browserIntent.setData(Uri.parse(getString(R.string.smax_self_url)));
                            startActivity(browserIntent);
                            finish();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, null, null, true).show(getSupportFragmentManager(), "dialog");
        } else if (sessionValid) {
            if (registered) {
                Intent intent = new Intent(this, MenuActivity.class);
                // Pass extras from launch intent to menu activity
                if (intentExtras != null) {
                    intent.putExtras(intentExtras);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentExtras = null;
                }
                startActivity(intent);
            } else {
                startActivity(new Intent(this, RegisterActivity.class));
            }
            finish();
        } else {
            // The server message may be null here, since the result may not have set it.
            showFragmentDialog(AlertDialogFragment.newInstance("", message, getString(R.string.ok), "",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }, null, true), "error");
        }
    }

    /**
     * Check for available network
     *
     * @return is Internet access ok
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // There is no active network at all.
        if (activeNetworkInfo == null) {
            return false;
        }
        return activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
    }

    public void forceUpdate() {
        updateRequired = true;
        sessionValid = false;
        launchNextActivity();
    }

    @Override
    protected void refresh() {
        super.refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdManager.InterstitialFinishedEvent event) {
        readyToLaunch = true;
        launchNextActivity();
    }

    /**
     * Permission request result; the location permission is mandatory
     *
     * @param requestCode  identifier for the called permission
     * @param permissions  list of requested permissions
     * @param grantResults grant results for the requested permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        App.log("Launch", "onRequestPermissionsResult " + requestCode);
        // A result arriving after onStop or during finishing is ignored, so no session or dialog
        // starts.
        if (stopped || isFinishing()) {
            App.log("Launch", "onRequestPermissionsResult return");
            return;
        }
        if (requestCode == 1) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSession();
            } else {
                showFragmentDialog(AlertDialogFragment.newInstance("", getString(R.string.location_mandatory),
                        getString(R.string.ok), "", (di, i) -> {
                            onErrorDismissed(di, i);
                        }, null, false), "geoloc_mandatory");
            }
        }
    }

    private void onErrorDismissed(DialogInterface di, int i) {
        finish();
    }
}
