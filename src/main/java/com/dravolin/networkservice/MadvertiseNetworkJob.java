/*
 * Runs as the scheduled job on Android O and later: each start enqueues one work item on
 * MadvertiseNetworkService and returns false, so the job ends at once while the network work
 * continues in that service.
 */
package com.dravolin.networkservice;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.O)
public class MadvertiseNetworkJob extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        MadvertiseNetworkService.startNetworkWork(getApplicationContext(), new Intent(getApplicationContext(), MadvertiseNetworkService.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
