/*
 * Watches call state through a singleton whose members are all static and share one
 * TelephonyManager field and one TelephonyCallback field. startCallStateMonitoring first runs
 * stopCallStateMonitoring. It then looks up a system service by a name that decryptString yields
 * and casts it to TelephonyManager. Next it wraps the caller's listener in a local
 * TelephonyCallback subclass and registers that on the given executor, so each state change
 * reaches CallStateListener.onCallStateChanged there. stopCallStateMonitoring unregisters the
 * callback and nulls both fields, ready for a fresh start.
 */
package com.calveria.android.events;

import android.content.Context;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public final class CallStateMonitor {

    /**
     * Shared by start and stop. It is null before the first start and after every stop.
     */
    private static TelephonyManager telephonyManager;

    /**
     * Wraps the listener from the latest start. Stop must unregister it before clearing it, or the
     * platform would keep calling the old listener.
     */
    private static TelephonyCallback telephonyCallback;

    /**
     * Read only by decryptString. Each entry is XORed with a constant there to give the register
     * seed, start index, shift amounts and step.
     */
    private static long[] keys = new long[6];

    @NotNull
    public static final CallStateMonitor INSTANCE;

    static {

        keys[0] = 1328752452L ;

        keys[1] = 1064529576L ;

        keys[2] = 1083070040L ;

        keys[3] = 524050619L ;

        keys[4] = 176035118L ;

        keys[5] = 730469432L ;

        // The constructor is private, so this is the only instance. It holds no state of its own,
        // because every field is static.
        INSTANCE = new CallStateMonitor();

    }
    // Decodes an obfuscated string constant using a shift-register key stream.
    public static String decryptString(String key) {
        // Keeps a register seeded from keys[0]. Each step mixes shifted copies of the register
        // into a feedback value, rolls that into the top, then combines the register with the next
        // input char.
        int shieldBucket = (int) keys[0] ^ 0x4f33c9dc;
        int shieldIndex = (int) keys[1] ^ 0x3f736ea8;
        int shieldKey;
        StringBuilder shieldDecoded = new StringBuilder();
        char shieldEncrypted;
        // When the input is no longer than the key-derived start index, the loop never runs and
        // the result is empty.
        while (shieldIndex < key.length()) {
            shieldKey = shieldBucket >> ((int) keys[1] ^ 0x3f736ea8) ^ shieldBucket >> ((int) keys[2] ^ 0x408e565a) ^ shieldBucket >> ((int) keys[3] ^ 0x1f3c60b8) ^ shieldBucket >> 5;
            // The char casts keep the register within 16 bits, so the shifts and the feedback bit
            // stay inside that width.
            shieldBucket = (char) (shieldBucket >> ((int) keys[4] ^ 0xa7e152f)
                    | (char) (shieldKey & ((int) keys[4] ^ 0xa7e152f)) << ((int) keys[5] ^ 0x2b8a1437));
            shieldEncrypted = key.charAt(shieldIndex);
            int shieldSum = shieldEncrypted + shieldBucket;
            int shieldMask = ~shieldEncrypted | ~shieldBucket;
            // The mask and sum arithmetic produces one output char per input char, cut to 16 bits
            // by the cast.
            shieldDecoded.append((char) (((int) keys[4] ^ 0xa7e152f) + shieldSum + shieldMask
                    - (shieldSum - (((int) keys[4] ^ 0xa7e152f) + shieldSum + shieldMask))));
            shieldIndex += (int) keys[4] ^ 0xa7e152f;
        }
        return shieldDecoded.toString();
    }

    private CallStateMonitor() {}

    public static void startCallStateMonitoring(@NotNull Context context, @NotNull final CallStateListener callStateListener, @NotNull Executor executor) {
        // A start again, with this or another listener, replaces the callback registered before.
        stopCallStateMonitoring();
        // Start has just called stop, which nulls this field, so this lookup runs on every start.
        if (telephonyManager == null) {
            // getSystemService can return null. In that case the registration step below is
            // skipped.
            telephonyManager = (TelephonyManager) context.getSystemService(decryptString(""));
        }
        // This is always null after the stop above, so every start builds a fresh wrapper around
        // the listener passed this time.
        if (telephonyCallback == null) {
            // Adapts the platform's TelephonyCallback.CallStateListener callback to this package's
            // CallStateListener. It passes the state int through unchanged.
            final class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {

                private static long[] keys = new long[3];

                static {
                    keys[0] = 965491866L;
                    keys[1] = 1816534357L;
                    keys[2] = 1605156474L;
                }

                // Qualified: the simple name here would resolve to TelephonyCallback.CallStateListener.
                private com.calveria.android.events.CallStateListener listener;

                CallStateCallback(com.calveria.android.events.CallStateListener callStateListener) {
                    listener = callStateListener;
                }

                @Override
                public final void onCallStateChanged(int state) {
                    // Runs on the executor passed to registerTelephonyCallback, which need not be
                    // the thread that called start.
                    listener.onCallStateChanged(state);
                }

            }

            telephonyCallback = new CallStateCallback(callStateListener);
        }

        // With no manager the callback is built but never registered. A later stop then only
        // clears it.
        if (telephonyManager != null) {
            telephonyManager.registerTelephonyCallback(executor, telephonyCallback);
        }
    }

    /**
     * Can be called repeatedly: with nothing registered it just clears both fields. The fields are
     * cleared only after unregistering, because unregistering needs the manager that registered
     * the callback.
     */
    public static void stopCallStateMonitoring() {
        if (telephonyCallback != null) {
            if (telephonyManager != null) {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            }
        }
        telephonyManager = null;
        telephonyCallback = null;
    }

}
