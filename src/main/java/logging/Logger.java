/*
 * Writes messages to Android's debug log under one fixed tag, prefixed by the bracketed level.
 */
package logging;

import android.util.Log;

/**
 * Logger handed to the ad cache; messages carry a numeric level.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void log(String message, int level) {
        Log.d(TAG, "[" + level + "] " + message);
    }
}
