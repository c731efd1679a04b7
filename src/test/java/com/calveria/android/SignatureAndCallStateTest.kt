/*
 * Tests the SDK under Robolectric against a local backend: signed signature sending and its
 * resending on broadcast, the advertising id's sources, call-state monitoring on both sides of API
 * 31, and JSON flattening. JUnit builds a new instance per test, so each test gets its own
 * backend, which stop closes afterwards.
 */
package com.calveria.android

import android.content.Intent
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.calveria.android.config.Options
import com.calveria.android.device.AdvertisingIdProvider
import com.calveria.android.device.IdService
import com.calveria.android.events.CallStateListener
import com.calveria.android.internal.DeviceUtils
import com.calveria.android.internal.JsonFlattener
import com.calveria.android.internal.PhoneStateController
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import shieldbackend.ShieldBackend
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class SignatureAndCallStateTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = ShieldBackend("Issuer A", "s3cret")

    @After
    fun stop() {
        backend.close()
        // Also clears any id service a test installed, so the next test starts without one.
        IdService.Loader.install(null)
    }

    /**
     * Parses the JSON body of the request at the given arrival index.
     */
    private fun body(index: Int) = JSONObject(backend.received[index].body.readUtf8())

    @Test
    fun deviceSignatureIsCollectedAndSentSignedAndReceiversResendIt() {
        Backends.trust(backend)
        backend.setConfig("""{"":17}""")
        // The backend and Options share the same secret, so the signed headers can be checked.
        val options = Options(backend.url("/config").toString(), backend.url("/signature").toString(), "app", "s3cret", true)
        Shield.init(app, options).sendDeviceSignature("first start")
        Backends.await { backend.received.size == 1 }
        // The first request is the signature itself: it carries the reason passed in and a session
        // id, and the config's value arrives as the bearer token.
        val signature = body(0)
        assertEquals("first start", signature.getString("reason"))
        assertTrue(signature.has("session_id") && signature.has(""))
        assertEquals("Bearer 17", backend.received[0].getHeader("Authorization"))

        // Delivering the broadcast makes the SDK send three more requests, and the last of them
        // carries the reason "trigger".
        app.sendBroadcast(Intent(""))
        shadowOf(Looper.getMainLooper()).idle()
        Backends.await { backend.received.size == 4 }
        assertEquals("trigger", body(3).getString("reason"))
    }

    @Test
    fun advertisingIdComesFromTheDeviceTheServiceOrIsDisabled() = runBlocking {
        val provider = AdvertisingIdProvider(app)
        // With no id service installed, the provider reports "disabled".
        assertEquals("disabled", provider.advertisingId())
        IdService.Loader.install("service-id")
        assertEquals("service-id", provider.advertisingId())
        // Turning idServiceEnabled off reports "disabled" even with a service installed; the flag
        // is static, so it is turned back on for the next cases.
        DeviceUtils.idServiceEnabled = false
        assertEquals("disabled", provider.advertisingId())
        DeviceUtils.idServiceEnabled = true
        IdService.Loader.install("")
        assertEquals("error", provider.advertisingId())
        // A device advertising_id setting wins over the service, even after the service result was
        // "error".
        Settings.Secure.putString(app.contentResolver, "advertising_id", "device-id")
        assertEquals("device-id", provider.advertisingId())
    }

    @Test
    fun callStateBelowApi31IsHeardUntilStopped() {
        // Forcing SDK_INT to 30 selects the PhoneStateListener path.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        val heard = mutableListOf<Int>()
        val phoneListener = object : PhoneStateListener() {
            @Deprecated("API below 31")
            override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                heard += state
            }
        }
        val executor = Executors.newSingleThreadExecutor()
        // The CallStateListener records negated states, so its entries can be told apart from the
        // PhoneStateListener's.
        PhoneStateController.start(app, CallStateListener { heard += -it }, phoneListener, executor)
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING)
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        PhoneStateController.stop(app, executor, phoneListener)
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        // One entry before the ringing and off-hook states is skipped, and no negated entries
        // follow. So below API 31 only the PhoneStateListener hears the changes, and the idle
        // change after stop is not recorded.
        assertEquals(listOf(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK), heard.drop(1))
    }

    @Test
    fun api31AndUpMonitorsOnlyWithThePermission() {
        val executor = Executors.newSingleThreadExecutor()
        PhoneStateController.stop(app, executor, PhoneStateListener())
        assertFalse(executor.isShutdown)
        shadowOf(app).grantPermissions("")
        PhoneStateController.start(app, CallStateListener { }, PhoneStateListener(), executor)
        PhoneStateController.stop(app, executor, PhoneStateListener())
        assertTrue(executor.isShutdown)
    }

    @Test
    fun jsonIsFlattenedIntoSortedKeysAndSanitized() {
        // Keys are path segments joined with no separator, with array indices as segments, and
        // sorted. Sanitising keeps only ASCII letters and digits in string values, so "é-1 a"
        // becomes "1a", "q q" becomes "qq" and "z!" becomes "z"; numbers are unchanged.
        val source = JSONObject("""{"b":{"x":"é-1 a","list":[{"y":2},"z!"]},"a":[1,"q q"]}""")
        assertEquals("""{"a0":1,"a1":"qq","blist0y":2,"blist1":"z","bx":"1a"}""", JsonFlattener.toGsonObject(source, true).toString())
        // Without sanitising, the string value keeps its original text.
        assertEquals("\"é-1 a\"", JsonFlattener.toGsonObject(source, false).get("bx").toString())
    }
}
