/*
 * Digests the whole array in one call, giving 64 hex characters, so BaseRequest's signing never
 * sees an exception.
 */
package com.calveria.android.util;

import com.calveria.android.logging.Logger;

import java.security.MessageDigest;

/**
 * SHA-256 in lower-case hex; an empty string when it fails, logged under the caller's tag.
 */
public final class HashUtils {
    private HashUtils() {
    }

    public static String hash(byte[] data, String tag) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                // A negative byte still prints as two digits, so -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            Logger.forTag(tag).logError(e);
            return "";
        }
    }
}
