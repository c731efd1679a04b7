/*
 * Tests three app handlers in isolation: log orders handed to a LogReportHandler, the
 * Gson-to-Parcel round trip of VipTest, and WrapResultReceiver. WrapResultReceiver routes result
 * bundles either to a verify callback or to a wrapped ResultReceiver, dropping some of them.
 */
package com.jaldevel.drive

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.ResultReceiver
import com.google.gson.Gson
import com.jaldevel.drive.extra.model.VerifyParam
import deviceinfo.DeviceInfo
import logreport.LogReporter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrdersVipAndVerifyTest {
    /**
     * An order carries its task as JSON text under log_order_data, and the handler parses that
     * text itself.
     */
    private fun order(task: String) = JSONObject().put("log_order_data", task)

    @Test
    fun logOrderStartsForThisDeviceAndIsRefusedForAnother() {
        // LogReporter's lists are shared across tests, so their sizes are taken first and only
        // entries added after that are compared.
        val (started, failed) = LogReporter.started.size to LogReporter.failures.size
        val handler: OrderHandler = LogReportHandler()
        handler.reportLogOrder(order("""{"cuid":"${DeviceInfo.cuid}","taskId":"t1"}"""))
        handler.reportLogOrder(order("""{"cuid":"OTHER","taskId":"t2"}"""))
        // A task of null starts nothing and records no failure.
        handler.reportLogOrder(order("null"))
        assertEquals(listOf("t1"), LogReporter.started.drop(started).map { it.taskId })
        assertEquals(listOf<Pair<String?, String>>("t2" to "cuid error"), LogReporter.failures.drop(failed))
    }

    @Test
    fun vipTestParsesProductIdApartAndRoundTripsAsParcelable() {
        val vip = Gson().fromJson(
            """{"isAutoRenew":true,"productId":"server_p1","googleProductId":"gp_1"}""", VipTest::class.java)
        val parcel = Parcel.obtain()
        parcel.writeParcelable(vip, 0)
        parcel.setDataPosition(0)
        val back = parcel.readParcelable<VipTest>(VipTest::class.java.classLoader)!!
        // The JSON productId is read into serverProductId, and all three fields survive writing
        // and reading the parcel.
        assertEquals(listOf(true, "server_p1", "gp_1"), listOf(back.isAutoRenew, back.serverProductId, back.googleProductId))
    }

    @Test
    fun verifyResultGoesToExecuteVerifiedOnlyAndMinus19IsSwallowed() {
        val forwarded = mutableListOf<Int>()
        val verified = mutableListOf<Pair<String?, String?>>()
        val wrapped = object : ResultReceiver(null) {
            override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                forwarded += resultCode
            }
        }
        val receiver = WrapResultReceiver(RuntimeEnvironment.getApplication(), null, Handler(Looper.getMainLooper()),
            wrapped) { token, type -> verified += token to type }
        // A bundle flagged as a verify code goes only to the lambda, as its token and captcha
        // type, and is not forwarded.
        receiver.send(1, Bundle().apply {
            putBoolean("com.baidu.netdisk.EXTRA_VERIFY_CODE", true)
            putString("com.baidu.netdisk.cloundp2p.extra.TOKEN", "tok")
            putString("com.baidu.netdisk.cloundp2p.extra.CAPTCHA_TYPE", "sms")
        })
        // Error -19 with a verify-result parcelable is swallowed, while the same error without
        // one, sent as code 3, is forwarded.
        receiver.send(2, Bundle().apply {
            putInt("com.jaldevel.drive.ERROR", -19)
            putParcelable("key_verify_result", VerifyParam())
        })
        receiver.send(3, Bundle().apply { putInt("com.jaldevel.drive.ERROR", -19) })
        // With no wrapped receiver, send must not throw.
        WrapResultReceiver(RuntimeEnvironment.getApplication(), null, Handler(Looper.getMainLooper()), null)
            .send(4, Bundle())
        // Results are delivered through the main-looper Handler, so the looper is idled before the
        // lists are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<Pair<String?, String?>>("tok" to "sms"), verified)
        assertEquals(listOf(3), forwarded)
    }
}
