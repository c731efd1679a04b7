/*
 * Builds scheduled tasks that put the advertising id into a concurrent map under a key from
 * nativeUtils. No task is produced when native support is unavailable. Each task does its work
 * only when its block is run.
 */
package com.calveria.android.fingerprint

import com.calveria.android.device.AdvertisingIdProvider
import com.calveria.android.internal.NativeUtils
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class FingerprintProvider(
        private val advertisingIdProvider: AdvertisingIdProvider,
        private val nativeUtils: NativeUtils
){
    fun collectTasks(): List<ScheduledTask> {
        // Without native support, the result is an empty list and no id is ever read.
        if (!NativeUtils.isAvailable())  return ArrayList()
        // Exactly one task is returned. Its key is this class's simple name followed by '1'.
        return listOf(
                ScheduledTask(
                        key = tag + '1',
                        block = suspend {
                            // Every run of the block creates a new map and suspends while the id
                            // is fetched.
                            val map = ConcurrentHashMap<String, Any>()
                            map[nativeUtils.getKeyValue("")] = advertisingIdProvider.advertisingId()
                            map
                        }
                )
        )
    }

    companion object {
        private val tag = FingerprintProvider::class.java.simpleName

        /**
         * decodeString reads only entries 3 and 5.
         */
        private val keys = longArrayOf(1506639414, 386131664, 2026071167, 1161941709, 688996677, 1604532031)

        @JvmStatic
        fun decodeString(input: String): String {
            val decoded = StringBuilder()
            val mask = keys[3].toInt() xor 0x45411ceb
            val period = keys[5].toInt() xor 0x5fa3c8c0
            // Each character is xor-ed with a fixed mask and with its position
            for (i in input.indices) {
                decoded.append(((i % period) xor mask xor input[i].code).toChar())
            }
            return decoded.toString()
        }

    }


}
