/*
 * Keeps the TelephonyManager from the last start in a static field, so stop can unregister the
 * listener through it. Start and stop must be paired with the same listener, and only one manager
 * is remembered at a time.
 */
package com.calveria.android.events;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Call-state monitoring below API 31, through TelephonyManager.listen.
 */
public final class SignalMonitor {
    private static TelephonyManager telephonyManager;

    private SignalMonitor() {
    }

    @SuppressWarnings("deprecation")
    public static void startMonitoring(Context context, PhoneStateListener listener) {
        telephonyManager = context.getSystemService(TelephonyManager.class);
        if (telephonyManager != null) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @SuppressWarnings("deprecation")
    public static void stopMonitoring(PhoneStateListener listener) {
        if (telephonyManager != null) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        }
        telephonyManager = null;
    }
}
