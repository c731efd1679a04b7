/*
 * Wraps a ResultReceiver. Verification results carrying a token and captcha type go to
 * executeVerified. Other results are forwarded unchanged to the inner receiver, except for one
 * filtered case.
 */
package com.jaldevel.drive

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import com.jaldevel.drive.extra.model.VerifyParam
import com.mars.kotlin.extension.d

class WrapResultReceiver(
    private val context: Context,
    private val ubcId: String?,
    handler: Handler,
    private val resultReceiver: ResultReceiver?,
    private val executeVerified: ((String?, String?) -> Unit)? = null
) : ResultReceiver(handler) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        val isVerifyInBox = resultData.getBoolean(
            "com.baidu.netdisk.EXTRA_VERIFY_CODE"
            , false
        )
        "resultCode = $resultCode, resultData = $resultData, fromVerify = $isVerifyInBox".d()
        // The verify flag defaults to false, so a bundle without it takes the forwarding path.
        if (isVerifyInBox) {
            val token =
                resultData.getString(
                    "com.baidu.netdisk.cloundp2p.extra.TOKEN"
                )
            val type =
                resultData.getString(
                    "com.baidu.netdisk.cloundp2p.extra.CAPTCHA_TYPE"
                )
            executeVerified?.invoke(token, type)
        }
        else {
            val errno = resultData.getInt("com.jaldevel.drive.ERROR", 0)
            val registration = resultData.getParcelable<VerifyParam>("key_verify_result")
            // Results with errno -19 and a non-null VerifyParam are dropped. A missing error
            // defaults to 0, so such results are forwarded, as is any result when the inner
            // receiver is present.
            if (registration != null && errno == -19) {
                // 不回调回去
            }
            else {
                resultReceiver?.send(
                    resultCode,
                    resultData
                )
            }
        }
    }
}
