/*
 * Starts periodic network sync at most once per process. On Android O and later it disables this
 * receiver and hands scheduling to NetworkJobScheduler. On older versions it keeps the receiver
 * enabled and registers a repeating wakeup alarm that broadcasts back to it. A boot-completed
 * broadcast re-runs scheduling, and any other broadcast is enqueued as work on
 * MadvertiseNetworkService.
 */
package com.dravolin.networkservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dravolin.util.Logger;
import com.dravolin.persistence.LocationStore;

public class MadvertiseAlarmReceiver extends BroadcastReceiver {
    /**
     * Process-wide guard, set before any scheduling so that repeated calls in the same process do
     * nothing; nothing in this class sets it back to false.
     */
    private static boolean alarmScheduled = false;

    public static void scheduleAlarm(Context context) {
        if (!alarmScheduled) {
            alarmScheduled = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, MadvertiseAlarmReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                NetworkJobScheduler.schedule(context);
            } else {
                context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, MadvertiseAlarmReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent i = new Intent(context, MadvertiseAlarmReceiver.class);
                // Request code 0 and flags 0 with the same explicit intent make repeated calls
                // resolve to a matching PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
                // The first alarm fires immediately at the current wall-clock time and then
                // repeats at the interval from LocationStore, which AlarmManager reads as
                // milliseconds; RTC_WAKEUP wakes the device for each one.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), LocationStore.getInstance(context).getSyncInterval(), pendingIntent);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent counts as a work request, not a boot event, and is passed to the service
        // unchanged.
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            scheduleAlarm(context);
        } else {
            Logger.info("AlarmReceiverTAG", "Received post request.");
            MadvertiseNetworkService.startNetworkWork(context, intent);
        }
    }
}
