/*
 * Provides static helpers that write to Android's log under the MelbevexSDK tag at debug, warning
 * and error priority; no level filtering happens here.
 */
package com.melbevex.sdk.internal;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public final class Logger {
    private static final String TAG = "MelbevexSDK";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
