/*
 * Builds two scheduled tasks that sample device state. One counts media-store images, using a
 * selection argument derived from a hash of the external storage path. The other combines the
 * audio mode with a telephony or telecom call check. Each task returns a concurrent map whose keys
 * come from nativeUtils.getKeyValue. Exceptions and missing permissions become string results
 * rather than propagating.
 */
package com.calveria.android.fingerprint

import android.content.Context
import android.database.Cursor
import android.media.AudioManager
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.telecom.TelecomManager
import android.telephony.TelephonyManager

import com.google.gson.Gson
import com.calveria.android.internal.DeviceUtils
import com.calveria.android.internal.NativeUtils

import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

internal abstract class DeviceMetricsCollector(
    val context: Context,
    val nativeUtils: NativeUtils
) {
    fun createTasks(): List<ScheduledTask> {
        // When NativeUtils reports it is unavailable, callers get an empty list and nothing is
        // scheduled.
        if (!NativeUtils.isAvailable()) return emptyList()
        return listOf(
            ScheduledTask("${TAG}" + "", block = { collectImageCount() }),
            ScheduledTask("${TAG}" + "", block = { collectCallState() })
        )
    }

    private fun collectImageCount(): ConcurrentMap<String, Any> {
        return ConcurrentHashMap<String, Any>().apply {
            this[nativeUtils.getKeyValue("")] = queryImageCount(context)
        }
    }

    private fun queryImageCount(context: Context): String {
        if (DeviceUtils.hasPermission(context, "")) {
            return try {
                // The path plus suffix is lowercased with the default locale before hashing, and
                // the selection argument is the decimal text of that Int hash.
                val dirKey = (Environment.getExternalStorageDirectory().toString() + "")
                    .lowercase(Locale.getDefault()).hashCode()
                val projection = arrayOf("")
                val selection = ""
                val selectionArgs = arrayOf(dirKey.toString())

                val cursor: Cursor? = context.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, null
                )
                // A null cursor leaves count null, and toString on a null Int? yields the text
                // "null" rather than throwing.
                val count = cursor?.count
                cursor?.close()
                count.toString()
            } catch (_: Exception) {
                ""
            }
        }
        // Reached only when the permission check fails, because both paths inside the try return
        // directly.
        return ""
    }

    private fun collectCallState(): ConcurrentMap<String, Any> {
        val audioMode = DeviceUtils.getAudioMode(context)
        val ongoingCall = try {
            when {
                // Below API 31 the TelephonyManager call state is read without a permission check.
                // From API 31 on, TelecomManager is queried only if the permission check passes.
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S -> {
                    val telephonyManager = context.getSystemService("") as? TelephonyManager
                    if (telephonyManager?.callState == TelephonyManager.CALL_STATE_OFFHOOK) ""
                    else ""
                }

                DeviceUtils.hasPermission(context, "") -> {
                    val telecomManager = context.getSystemService("") as? TelecomManager
                    // Both conditions must hold: isInCall true with MODE_NORMAL (0) gives "false",
                    // while isInCall true with MODE_IN_CALL (2) gives "true".
                    if (telecomManager != null) (telecomManager.isInCall && audioMode >= AudioManager.MODE_IN_CALL).toString()
                    else ""
                }

                else -> ""
            }
        } catch (_: Exception) {
            ""
        }

        val callState = when {
            ongoingCall == "" -> ""
            audioMode >= AudioManager.MODE_IN_CALL -> ""
            else -> ""
        }

        val stats = hashMapOf(
            "" to audioMode.toString(),
            "" to ongoingCall
        )

        return ConcurrentHashMap<String, Any>().apply {
            this[nativeUtils.getKeyValue("")] = callState
            // Gson serializes the stats map into one JSON string, so the raw audio mode and call
            // result are stored under a single key.
            this[nativeUtils.getKeyValue("")] = Gson().toJson(stats)
        }
    }

    companion object {
        private val TAG = DeviceMetricsCollector::class.java.simpleName
    }
}
