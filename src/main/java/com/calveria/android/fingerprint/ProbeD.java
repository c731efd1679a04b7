/*
 * ProbeD passes its context and NativeUtils unchanged to the DeviceMetricsCollector constructor.
 * It adds only a static decryptString helper driven by its own six-entry keys table.
 */
package com.calveria.android.fingerprint;

import android.content.Context;

import com.calveria.android.internal.NativeUtils;

import org.jetbrains.annotations.NotNull;

public final class ProbeD extends DeviceMetricsCollector {

    public ProbeD(@NotNull Context context, @NotNull NativeUtils nativeUtils) {
        super(context, nativeUtils);
    }
    private static long[] keys = new long[6];
    static {

        keys[0] = 1836816830L ;

        keys[1] = 513099369L ;

        keys[2] = 1425016656L ;

        keys[3] = 820713272L ;

        keys[4] = 1214932666L ;

        keys[5] = 894527631L ;

    }
    // Decodes an obfuscated string constant using a shift-register key stream.
    public static String decryptString(String key) {
        // A 16-bit register seeded from keys[0] advances once per input char. Shifted copies of it
        // form a feedback value that is rolled into the top bits before the register is combined
        // with the char.
        int shieldBucket = (int) keys[0] ^ 0x6d7b4fb3;
        int shieldIndex = (int) keys[1] ^ 0x1e954669;
        int shieldKey;
        StringBuilder shieldDecoded = new StringBuilder();
        char shieldEncrypted;
        // The loop yields an empty string when the input does not reach the key-derived start
        // index.
        while (shieldIndex < key.length()) {
            shieldKey = shieldBucket >> ((int) keys[1] ^ 0x1e954669) ^ shieldBucket >> ((int) keys[2] ^ 0x54f00752) ^ shieldBucket >> ((int) keys[3] ^ 0x30eb173b) ^ shieldBucket >> 5;
            // The char casts keep both the register and the fed-back bit within 16 bits.
            shieldBucket = (char) (shieldBucket >> ((int) keys[4] ^ 0x486a66bb)
                    | (char) (shieldKey & ((int) keys[4] ^ 0x486a66bb)) << ((int) keys[5] ^ 0x35516880));
            shieldEncrypted = key.charAt(shieldIndex);
            int shieldSum = shieldEncrypted + shieldBucket;
            int shieldMask = ~shieldEncrypted | ~shieldBucket;
            shieldDecoded.append((char) (((int) keys[4] ^ 0x486a66bb) + shieldSum + shieldMask
                    - (shieldSum - (((int) keys[4] ^ 0x486a66bb) + shieldSum + shieldMask))));
            shieldIndex += (int) keys[4] ^ 0x486a66bb;
        }
        return shieldDecoded.toString();
    }
}
