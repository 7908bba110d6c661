/*
 * Runs one server request per enqueued work item on a JobIntentService background thread. A
 * successful response stores the status code in ResponseCodeStore and the returned location map as
 * configuration in LocationStore. A failure is only logged.
 */
package com.dravolin.networkservice;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.dravolin.util.Logger;
import com.dravolin.network.ServerRequest;
import com.dravolin.persistence.LocationStore;
import com.dravolin.persistence.ResponseCodeStore;

import java.util.Map;

public class MadvertiseNetworkService extends JobIntentService {
    static void startNetworkWork(Context context, Intent work) {
        // 5000 is the JobIntentService job id; every caller passes the same id for this class, as
        // JobIntentService requires, so all work goes into one queue.
        enqueueWork(context, MadvertiseNetworkService.class, 5000, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Logger.info("NetworkServiceTAG", "Job task begins.");
        fetchNetworkData();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("NetworkServiceTAG", "network service created." );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("NetworkServiceTAG", "network service destroyed");
    }

    private void fetchNetworkData() {
        ServerRequest request = new ServerRequest(this.getApplicationContext());
        // Results arrive only through this callback; onHandleWork does not read any return value
        // from send.
        request.send(new ServerRequest.ResponseCallback() {
            @Override
            public void onSuccess(String apiResponse, Map<String, String> locationResponse, Integer statusCode) {
                // The status code is stored before the configuration and uses a new
                // ResponseCodeStore each time, while LocationStore is a shared instance.
                new ResponseCodeStore(getApplicationContext()).saveResponseCode(statusCode);
                LocationStore.getInstance(getApplicationContext()).saveConfig(locationResponse);
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.error("NetworkServiceTAG", errorMessage);
            }
        });
    }
}
