/*
 * ProbeA passes its context, access key, NativeUtils and ScanOptions unchanged to the ProbeBaseA
 * constructor. It adds only a static decryptString helper driven by its own keys table.
 */
package com.calveria.android.fingerprint;

import android.content.Context;

import com.calveria.android.internal.NativeUtils;

import org.jetbrains.annotations.NotNull;

public final class ProbeA extends ProbeBaseA {

    public ProbeA(@NotNull Context context, String accessKey, @NotNull NativeUtils utils, @NotNull ScanOptions options) {
        super(context, accessKey, utils, options);
    }
    private static long[] keys = new long[3];
    static {

        keys[0] = 892168123L ;

        keys[1] = 1509136751L ;

        keys[2] = 1748903814L ;

    }
    // Decodes an obfuscated string constant.
    public static String decryptString(String key) {
        // Decodes char by char from a key-derived start index by a key-derived step. Each output
        // char is a mask-and-offset mix of the input char, cut to 16 bits, with no position term.
        int shieldIndex = (int) keys[0] ^ 0x352d67bb;
        StringBuilder shieldDecoded = new StringBuilder();
        char shieldEncrypted;
        while (shieldIndex < key.length()) {
            shieldEncrypted = key.charAt(shieldIndex);
            int shieldMask = (int) keys[1] ^ 0x59f3dde1;
            int shieldOffset = (int) keys[2] ^ 0x683e2787;
            int shieldInverted = ~shieldEncrypted;
            shieldDecoded.append((char) (shieldMask + shieldEncrypted + shieldOffset
                    + (~shieldMask | shieldInverted) - (shieldMask + shieldEncrypted
                    - (shieldEncrypted + shieldMask + shieldOffset + (shieldInverted | ~shieldMask)))));
            shieldIndex += (int) keys[2] ^ 0x683e2787;
        }
        return shieldDecoded.toString();
    }
}
