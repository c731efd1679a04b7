/*
 * Looks up a value for a key through DeviceUtils under a timeout. Any failure, including the
 * timeout, yields an empty string.
 */
package com.calveria.android.fingerprint

import com.calveria.android.config.Options
import com.calveria.android.internal.DeviceUtils
import kotlinx.coroutines.withTimeout

suspend fun probeValue(key: String, options: Options): String {
    return try {
        withTimeout(keys[1] xor 0x6350417eL) {
            DeviceUtils.lookup(key, options)
        }
    } catch (ex: Exception) {
        ""
    }
}

private val keys = longArrayOf(2127316087, 1666211390, 1918998443)
