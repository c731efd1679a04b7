/*
 * Returns an identifier string read on the IO dispatcher under a timeout, choosing between a
 * direct reader, an id service loader and a fallback read. An empty result from the first two
 * sources and any logged failure become "error". A failing fallback read becomes "disabled". The
 * companion holds key tables that supply the timeouts and a character-decoding helper.
 */
package com.calveria.android.device

import android.content.Context
import com.calveria.android.IdReader
import com.calveria.android.internal.DeviceUtils
import com.calveria.android.logging.Logger
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class AdvertisingIdProvider(
    val context: Context
) {

        suspend fun advertisingId(): String = withContext(Dispatchers.IO) {
            try {
                // The timeout, in milliseconds, comes from one waitKeys entry combined with a
                // constant. The outer catch maps any exception that escapes this block, including
                // the timeout's own, to "error".
                withTimeout(waitKeys[1] xor 0x39cdabebL) {
                    try {
                        when {
                            // The direct source is checked first. The service branch below runs
                            // only when this check is false.
                            DeviceUtils.hasDirectIdSource(context) -> {
                                val adInfo = IdReader.of(context).readId()
                                // An empty id is reported as an error
                                if (adInfo.isNotEmpty())
                                    adInfo
                                else
                                    "error"
                            }
                            // Because && short-circuits, isAvailable is called only when the
                            // service is enabled.
                            DeviceUtils.isIdServiceEnabled() && IdService.Loader.isAvailable(context) -> {
                                val future = IdService.Loader.request(context)
                                // get blocks the IO thread for up to a bound derived from idKeys.
                                // A timeout or a failed request throws, and the catch below turns
                                // it into "error".
                                val adInfo = future.get(idKeys[3] xor 0xc2f664aL, TimeUnit.MILLISECONDS)
                                adInfo.id.let {
                                    if (it.isNotEmpty()) it else "error"
                                }
                            }
                            else -> {
                                // Unlike the first branch, this fallback returns an empty id
                                // unchanged, and it reports a failure as "disabled" rather than
                                // "error".
                                try {
                                    IdReader.of(context).readId()
                                } catch (e: Exception) {
                                    "disabled"
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Failures from either of the first two branches are logged before "error"
                        // is returned.
                        Logger.getDefault().logError(e)
                        "error"
                    }
                }

             } catch (e: Exception) {
                "error"
            }
    }



    companion object {

        /**
         * Within this file, decodeString reads only entries 1 and 3.
         */
        private val keys = longArrayOf(2074443643, 2147274312, 2146161353, 1596611851)

        private val waitKeys = longArrayOf(2076615699, 969777235, 197786450 )

        private val idKeys = longArrayOf(321190299, 1025983765, 357184998, 204434930)

        @JvmStatic
        fun decodeString(input: String): String {
            val decoded = StringBuilder()
            val mask = keys[1].toInt() xor 0x7ffc4700
            val period = keys[3].toInt() xor 0x5f2aa2f4
            // Each character is xor-ed with a fixed mask and with its position
            for (i in input.indices) {
                decoded.append(((i % period) xor mask xor input[i].code).toChar())
            }
            return decoded.toString()
        }
    }


}
