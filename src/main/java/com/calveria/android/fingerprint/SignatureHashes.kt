/*
 * Joins hashes of the app's signing certificates with commas. It reads signingInfo on newer SDK
 * levels and falls back to the signatures field. Any failure yields an empty string.
 */
package com.calveria.android.fingerprint

import android.content.Context
import android.content.pm.Signature
import android.os.Build
import android.text.TextUtils
import com.calveria.android.logging.Logger
import com.calveria.android.util.HashUtils

fun signatureHashes(context: Context): String {
    val signatures = mutableListOf<String>()
    try {
        val pm = context.packageManager
        val packageName = context.packageName
        var signatureList: Array<Signature>? = null

        // Both the SDK threshold and the flags below are derived from key entries.
        if (Build.VERSION.SDK_INT >= keys[1].toInt() xor 0x231ef944) {
             try {
                val packageInfo = pm.getPackageInfo(packageName, keys[2].toInt() xor 0x14809689 )
                signatureList = packageInfo.signingInfo?.apkContentsSigners
            } catch (ex: Throwable) {
                Logger.forTag(SignalCollector.TAG).logError(ex)
                // A failure here returns at once, without trying the signatures path.
                return ""
            }
        }

        // The signatures path also runs on newer SDKs when signingInfo or its signers are null.
        if (signatureList == null)
            signatureList = pm.getPackageInfo(packageName, keys[3].toInt() xor 0x4487313f ).signatures

        signatureList?.forEach { signature ->
            val hash = HashUtils.hash(signature.toByteArray(), SignalCollector.TAG)
            // Empty hashes are skipped, so they never add blank items to the joined string.
            if (!TextUtils.isEmpty(hash))
                signatures.add(hash)
        }
        // With no usable hashes, the join yields an empty string.
        return TextUtils.join(",", signatures)
    } catch (ex: Throwable) {
        Logger.forTag(SignalCollector.TAG).logError(ex)
    }
    return ""
}

private val keys = longArrayOf(1464538070, 589232472, 478189193, 1149710719)
