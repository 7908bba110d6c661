// Stand-in for the ad SDK's logger (the SDK is not served): writes to the Android log.
package com.soltebex.util

import android.util.Log

/**
 * Logging used by the SDK code; the message may be null (e.g. Throwable.message).
 */
internal object DebugLog {
    fun e(tag: String, message: String?, throwable: Throwable?) {
        Log.e(tag, message ?: "", throwable)
    }
}
