/*
 * Runs the SDK end to end under Robolectric against one local backend. Trust is set up before
 * init, because the SDK's requests go over HTTPS to that backend. The signature and broadcast
 * steps each wait on the backend's request count, because those requests are sent off the test
 * thread. Call-state monitoring then runs on its own executor, and the captured requests are
 * printed last.
 */
package com.calveria.android

import android.content.Intent
import android.os.Build
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.calveria.android.config.Options
import com.calveria.android.events.CallStateListener
import com.calveria.android.internal.PhoneStateController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import shieldbackend.ShieldBackend
import java.util.concurrent.Executors

/**
 * The README's example of the device-signal SDK: sets it up against the local backend, sends a
 * device signature, fires a receiver's broadcast, starts and stops call-state monitoring, and
 * prints what the backend received.
 */
@RunWith(RobolectricTestRunner::class)
class ShieldExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        ShieldBackend("Example CA", "example-secret").use { backend ->
            Backends.trust(backend)
            // The config the backend serves supplies the value the SDK later sends as its bearer
            // token.
            backend.setConfig("""{"":17}""")
            val options = Options(backend.url("/config").toString(), backend.url("/signature").toString(),
                "example-app", "example-secret", true)
            Shield.init(app, options).sendDeviceSignature("example")
            // The signature is sent asynchronously, so the test waits until the backend holds
            // exactly one request.
            Backends.await { backend.received.size == 1 }
            app.sendBroadcast(Intent(""))
            // Idling the main looper delivers the broadcast to the SDK's receiver, which sends
            // more requests; the wait ends at four in total.
            shadowOf(Looper.getMainLooper()).idle()
            Backends.await { backend.received.size == 4 }

            // Forcing SDK_INT to 30 makes the controller take the PhoneStateListener path, so the
            // overridden onCallStateChanged is the one that prints.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
            val phoneListener = object : PhoneStateListener() {
                @Deprecated("API below 31")
                override fun onCallStateChanged(state: Int, phoneNumber: String?) = println("call state: $state")
            }
            val executor = Executors.newSingleThreadExecutor()
            PhoneStateController.start(app, CallStateListener { println("call state: $it") }, phoneListener, executor)
            // Changing the shadow's call state notifies the registered listeners before stop
            // unregisters them.
            shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_RINGING)
            PhoneStateController.stop(app, executor, phoneListener)

            backend.received.forEach { println("backend received ${it.method} ${it.path}: ${it.body.readUtf8()}") }
        }
    }
}
