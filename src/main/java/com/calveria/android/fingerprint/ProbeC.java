/*
 * ProbeC passes its context, TrackingPolicy, access key and NativeUtils unchanged to the
 * ProbeBaseC constructor. It adds only a static decryptString helper driven by its own six-entry
 * keys table.
 */
package com.calveria.android.fingerprint;

import android.content.Context;

import com.calveria.android.internal.NativeUtils;

import org.jetbrains.annotations.NotNull;

public final class ProbeC extends ProbeBaseC {
    private static long[] keys = new long[6];
    static {

        keys[0] = 2054533098L ;

        keys[1] = 1427643024L ;

        keys[2] = 1977196090L ;

        keys[3] = 1664552981L ;

        keys[4] = 2005082231L ;

        keys[5] = 1334413265L ;

    }
    // Decodes an obfuscated string constant using a shift-register key stream.
    public static String decryptString(String key) {
        // A 16-bit register seeded from keys[0] advances once per input char. Shifted copies of it
        // form a feedback value that is rolled into the top bits before the register is combined
        // with the char.
        int shieldBucket = (int) keys[0] ^ 0x7a751565;
        int shieldIndex = (int) keys[1] ^ 0x55181a90;
        int shieldKey;
        StringBuilder shieldDecoded = new StringBuilder();
        char shieldEncrypted;
        // The loop yields an empty string when the input does not reach the key-derived start
        // index.
        while (shieldIndex < key.length()) {
            shieldKey = shieldBucket >> ((int) keys[1] ^ 0x55181a90) ^ shieldBucket >> ((int) keys[2] ^ 0x75d99e38) ^ shieldBucket >> ((int) keys[3] ^ 0x63371016) ^ shieldBucket >> 5;
            // The char casts keep both the register and the fed-back bit within 16 bits.
            shieldBucket = (char) (shieldBucket >> ((int) keys[4] ^ 0x77832076)
                    | (char) (shieldKey & ((int) keys[4] ^ 0x77832076)) << ((int) keys[5] ^ 0x4f8987de));
            shieldEncrypted = key.charAt(shieldIndex);
            int shieldSum = shieldEncrypted + shieldBucket;
            int shieldMask = ~shieldEncrypted | ~shieldBucket;
            shieldDecoded.append((char) (((int) keys[4] ^ 0x77832076) + shieldSum + shieldMask
                    - (shieldSum - (((int) keys[4] ^ 0x77832076) + shieldSum + shieldMask))));
            shieldIndex += (int) keys[4] ^ 0x77832076;
        }
        return shieldDecoded.toString();
    }
    public ProbeC(@NotNull Context context, @NotNull TrackingPolicy trackingPolicy, @NotNull String accessKey, @NotNull NativeUtils nativeUtils) {
        super(context, trackingPolicy, accessKey, nativeUtils);
    }
}
