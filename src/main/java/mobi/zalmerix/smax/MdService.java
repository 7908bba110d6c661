/*
 * Keeps location tracking and a foreground-usage counter running while at least one client is
 * bound, and shuts them down after a delay once the last client unbinds. onBind and onRebind count
 * bindings and cancel any pending shutdown, with onBind also starting location updates and the
 * usage timer when the count is zero. onUnbind counts down and, at zero, schedules a task that
 * stops the usage timer, invalidates chat credentials, disconnects chat, stops location updates
 * and stops the service. onCreate must run first because it builds the location client and request
 * used by startLocationUpdates2 and stopLocationUpdates2.
 */
package mobi.zalmerix.Smax;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import mobi.zalmerix.Smax.api.ApiClient;
import mobi.zalmerix.Smax.chat.ChatClient;
import mobi.zalmerix.Smax.tasks.UpdateLocationTask;

import okhttp3.x;
import okhttp3.z;

/**
 * Background service which encapsulate chat and location services
 */
public class MdService extends Service {

    private final IBinder binder = new LocalBinder();
    /**
     * Number of current bindings: raised by onBind and onRebind, lowered by onUnbind, reset by
     * onDestroy; the value zero triggers setup in onBind and the shutdown schedule in onUnbind.
     */
    private int boundCount = 0;
    protected SharedPreferences prefs;
    protected ApiClient apiClient;
    protected ChatClient chatClient;
    /**
     * Shutdown timer created when the last client unbinds; a bind or rebind before it fires
     * cancels it.
     */
    private Timer offlineTimer;
    /**
     * Milliseconds between the last unbind and the shutdown task; it is read only when that task
     * is scheduled.
     */
    private long goOfflineDelay = 1000;
    /**
     * Adds 5000 to "foreground_usage_timer" every 5 seconds while clients are bound.
     */
    private Timer foregroundTimer;

    /**
     * GPS services client
     */
    private FusedLocationProviderClient locationClient;

    /**
     * a location request to receive geolocation updates
     */
    private LocationRequest locationRequest;


    /**
     * Default update location params
     *
     * @return location request
     */
    public static LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.a(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.b(2 * 60 * 1000L); // 2 minutes
        mLocationRequest.a(20 * 60 * 1000L); // 20 minutes
        // Updates are also limited to moves of at least 200 metres, on top of the millisecond
        // intervals set by the two calls above.
        mLocationRequest.setSmallestDisplacement(200.0F); // 200m
        return mLocationRequest;
    }

    public void disconnectChat() {
        // Exceptions are swallowed so the shutdown task still goes on to stop location updates and
        // the service.
        try {
            chatClient.disconnect();
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Returns nb of activities using this service
     *
     * @return nb of bound activities
     */
    public int getBoundCount() {
        return boundCount;
    }

    public class LocalBinder extends Binder {
        public MdService getService() {
            return MdService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        App.log("MdService", "onBind() nbBound = " + boundCount);
        if (boundCount == 0) {
            startLocationUpdates2();
            // 1000 * 60 * 10 = 600000 ms; a missing timestamp defaults to 0, so a first launch
            // always sets force_reload_near.
            if (System.currentTimeMillis() - prefs.getLong("near_last_loading_ts", 0) > 1000 * 60 * 10) {
                prefs.edit().putBoolean("force_reload_near", true).apply();
            }
            foregroundTimer = new Timer();
            // The first tick comes after 5000 ms and then every 5000 ms, so the stored value
            // roughly tracks bound time in milliseconds until Launch.showInterstitial resets it to
            // 0.
            foregroundTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    long foregroundUsage = prefs.getLong("foreground_usage_timer", 0);
                    prefs.edit().putLong("foreground_usage_timer", foregroundUsage + 5000L).apply();
                    App.log("MdService", "Foreground usage : " + (foregroundUsage + 5000L));
                }
            }, 5000L, 5000L);

        }
        // Started on every onBind call, not only the first, so each binding makes one network call
        // off the main thread; an IOException is only printed.
        final Thread mediametrie = new Thread() {
            @Override
            public void run() {
                try {
                    x client = new x();
                    String url = "http://api-v2.service.example/mediametrie";
                    z request = new z.a_2()
                            .a(url.trim())
                            .b();
                    client.a(request).b().g().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        mediametrie.start();

        boundCount++;
        // Cancelling here keeps the service alive when a client binds within goOfflineDelay of the
        // last unbind.
        if (offlineTimer != null) {
            offlineTimer.cancel();
            offlineTimer.purge();
        }
        return binder;
    }

    /**
     * Start listening for updated by the location services
     */
    public void startLocationUpdates2() {
        App.log("MdService", "startLocationUpdates()");
        // Without fine location permission it returns at once; nothing here asks for the
        // permission or retries.
        if (androidx.core.content.b_2.b(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                // The last known location can be null when no fix exists yet, so only a real
                // location is sent.
                if (task.getResult() != null) {
                    new UpdateLocationTask(getApplicationContext(), apiClient, prefs).execute(task.getResult());
                }
            }
        });
        // Registers locationCallback, the same object stopLocationUpdates2 removes.
        locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * Location updated callback
     */
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            App.log("MdService", "onLocationResult() ");
            // Results without a location are dropped so App.lastLocation is never set to null
            // here.
            if (locationResult == null || locationResult.getLastLocation() == null)
                return;
            Location mCurrentLocation = locationResult.getLastLocation();
            App.log("MdService", "onLocationResult() " + mCurrentLocation.toString());
            // Same shared field that Launch.storeLocation writes.
            App.lastLocation = mCurrentLocation;
            new UpdateLocationTask(getApplicationContext(), apiClient, prefs).execute(mCurrentLocation);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        App.log("MdService", "onCreate()");
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        ((App) getApplication()).getComponent().inject(this);
        App.serviceRunning = true;
        App.appInBackground = false;
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = createLocationRequest();
    }

    @Override
    public void onDestroy() {
        boundCount = 0;
        try {
            chatClient.disconnect();
        } catch (Exception e) {
            // Ignored
        }
    }

    @Override
    public void onRebind(Intent intent) {
        // Unlike onBind, this only counts and cancels a pending shutdown; location updates and the
        // usage timer are left as they are.
        boundCount++;
        App.log("MdService", "onRebind() new nbBound = " + boundCount);
        if (offlineTimer != null) {
            offlineTimer.cancel();
            offlineTimer.purge();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        boundCount--;
        App.log("MdService", "onUnbind() new nbBound = " + boundCount);
        if (boundCount == 0) {
            // Go offline after goOfflineDelay ms
            offlineTimer = new Timer();
            // Runs on the Timer's own thread; with the default 1000 ms, a client binding 500 ms
            // after the last unbind cancels it first.
            offlineTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    App.log("MdService", "Go offline");
                    if (foregroundTimer != null) {
                        App.log("MdService", "stop foreground timer");
                        foregroundTimer.cancel();
                        foregroundTimer.purge();
                    }

                    // Chat credentials
                    if (App.session.getChatCredentials() != null) {
                        App.session.getChatCredentials().invalidate();
                    }

                    // Chat client disconnection
                    disconnectChat();

                    // Location service stop
                    stopLocationUpdates2();
                    stopSelf();
                    App.serviceRunning = false;
                    App.appInBackground = false;
                }
            }, goOfflineDelay);
        }
        // Returning true makes the system call onRebind, not onBind, for later bindings to this
        // instance.
        return true;
    }

    /**
     * Sets the go offline delay
     *
     * @param givenDelay delay in ms
     */
    public void setGoOfflineDelay(long givenDelay) {
        App.log("MdService", "setGoOfflineAfter to " + givenDelay);
        // Affects only shutdown tasks scheduled after this call.
        goOfflineDelay = givenDelay;
    }

    /**
     * Stop listening for updated by the location services
     */
    private void stopLocationUpdates2() {
        App.log("MdService", "stopLocationUpdates()");
        locationClient.removeLocationUpdates(locationCallback);
    }
}
