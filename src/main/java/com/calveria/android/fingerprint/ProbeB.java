/*
 * ProbeB passes its context, NativeUtils and SdkConfig unchanged to the ProbeBaseB constructor. It
 * adds only a static decryptString helper driven by its own keys table.
 */
package com.calveria.android.fingerprint;

import android.content.Context;

import com.calveria.android.device.SdkConfig;
import com.calveria.android.internal.NativeUtils;

import org.jetbrains.annotations.NotNull;

public final class ProbeB extends ProbeBaseB {
    private static long[] keys = new long[4];
    static {

        keys[0] = 979228955L ;

        keys[1] = 1965246792L ;

        keys[2] = 406149427L ;

        keys[3] = 521159195L ;

    }
    // Decodes an obfuscated string constant.
    public static String decryptString(String key) {
        // Decodes from a key-derived start index by a key-derived step. It XORs the index modulo a
        // key-derived value into the mask-and-offset mix of each char, so the output depends on
        // position.
        int shieldIndex = (int) keys[0] ^ 0x3a5dd91b;
        StringBuilder shieldDecoded = new StringBuilder();
        char shieldEncrypted;
        while (shieldIndex < key.length()) {
            shieldEncrypted = key.charAt(shieldIndex);
            int shieldMask = (int) keys[1] ^ 0x7523fac7;
            int shieldOffset = (int) keys[2] ^ 0x18355932;
            int shieldInverted = ~shieldEncrypted;
            shieldDecoded.append((char) (shieldIndex % ((int) keys[3] ^ 0x1f10bde4) ^ shieldMask + shieldEncrypted
                    + shieldOffset + (~shieldMask | shieldInverted) - (shieldMask + shieldEncrypted
                    - (shieldEncrypted + shieldMask + shieldOffset + (~shieldMask | shieldInverted)))));
            shieldIndex += (int) keys[2] ^ 0x18355932;
        }
        return shieldDecoded.toString();
    }
    public ProbeB(@NotNull Context context, @NotNull NativeUtils nativeUtils, @NotNull SdkConfig sdkConfig) {
        super(context, nativeUtils, sdkConfig);
    }
}
