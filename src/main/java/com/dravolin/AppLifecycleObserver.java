/*
 * Records whether the app is visible by writing "foreground" or "background" through
 * PreferenceSharedHelper when the observed lifecycle reaches ON_START or ON_STOP, then logs the
 * event. The preference write is skipped when the stored context or the helper instance is null,
 * but the log line runs in both cases.
 */
package com.dravolin;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dravolin.helper.AppLog;
import com.dravolin.helper.data.PreferenceSharedHelper;

public final class AppLifecycleObserver implements LifecycleObserver {
    /**
     * May be null; both handlers check it before use rather than failing.
     */
    private final Context context;

    public AppLifecycleObserver(Context context) {
        this.context = context;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public final void onEnterBackground() {
        Context appContext = this.context;
        if (appContext != null) {
            PreferenceSharedHelper helper = PreferenceSharedHelper.Companion.getInstance(appContext);
            if (helper != null) {
                helper.setAppState("background");
            }
        }

        AppLog.log("OnLifecycleEvent", "onEnterBackground");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public final void onEnterForeground() {
        Context appContext = this.context;
        if (appContext != null) {
            PreferenceSharedHelper helper = PreferenceSharedHelper.Companion.getInstance(appContext);
            if (helper != null) {
                helper.setAppState("foreground");
            }
        }

        AppLog.log("OnLifecycleEvent", "onEnterForeground");
    }

}
