/*
 * Tests config loading and signed requests in the networking layer against two local backends that
 * differ only in their issuer names. Every request goes through one Fetcher built on a
 * NetworkClient and a two-thread pool, and config results are cached in one SharedPreferences
 * file. configRequest, load and manager build what each test needs. load drives a
 * CachedConfigLoader and turns its callback into a blocking result. manager wires that loader into
 * a ConfigRequestManager that posts to the backend's signed path.
 */
package com.calveria.android.net

import android.app.Activity
import android.content.Context
import com.calveria.android.Backends
import com.calveria.android.Shield
import com.calveria.android.ShieldCallback
import com.calveria.android.ShieldException
import com.calveria.android.api.CachedConfigLoader
import com.calveria.android.api.ConfigRequestManager
import com.calveria.android.common.ShieldModule
import com.calveria.android.config.Options
import com.calveria.android.internal.ErrorReporter
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import shieldbackend.ShieldBackend
import java.lang.ref.WeakReference
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RequestsAndConfigTest {
    private val backend = ShieldBackend("Issuer A", "s3cret")
    private val other = ShieldBackend("Issuer B", "s3cret")
    /**
     * The fetcher, the loaders and the manager share this one two-thread pool, and stop shuts it
     * down after every test.
     */
    private val executor = Executors.newFixedThreadPool(2)
    private val fetcher = Fetcher(NetworkClient(), executor)
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE)

    /**
     * Both backends are registered before any request is made. The primary one starts out serving
     * a config with one entry whose value is 17, and tests that need a failing config clear it
     * with setConfig(null).
     */
    init {
        Backends.trust(backend, other)
        backend.setConfig("""{"":17}""")
    }

    @After
    fun stop() {
        backend.close()
        other.close()
        executor.shutdownNow()
    }

    private fun configRequest(url: String = backend.url("/config").toString(), secret: String = "s3cret") =
        JsonRequest(url, "app", "", false, ErrorReporter.forLevel(Shield.LOG_LEVEL), secret)

    /**
     * Success and failure complete the same future, so a caller tells them apart by casting: a
     * ShieldException means onFailure ran, and anything else is the success value.
     */
    private fun <T> callback(result: CompletableFuture<Any>) = object : ShieldCallback<T> {
        override fun onSuccess(value: T) { result.complete(value) }
        override fun onFailure(exception: ShieldException) { result.complete(exception) }
    }

    /**
     * Blocks the test thread for at most 15 seconds, so a callback that never arrives surfaces as
     * a TimeoutException from get instead of a hang.
     */
    private fun load(request: JsonRequest = configRequest()): Any {
        val result = CompletableFuture<Any>()
        CachedConfigLoader(request, fetcher, prefs, false).load(callback(result))
        return result.get(15, TimeUnit.SECONDS)
    }

    /**
     * The manager's loader uses the default config request, so its signed calls depend on the
     * primary backend's config loading first.
     */
    private fun manager() = ConfigRequestManager(CachedConfigLoader(configRequest(), fetcher, prefs, false),
        executor, fetcher, backend.url("/signed").toString(), "app", "s3cret")

    @Test
    fun configLoadsSignedAndIsCached() {
        // The single config entry comes back as a map with its number turned into the string "17",
        // and the same string is written to prefs under that entry's key.
        assertEquals(mapOf("" to "17"), load())
        assertEquals("17", prefs.getString("", null))
    }

    @Test
    fun configAnswered500CarriesItsBody() {
        // With no config set, the backend answers 500 with a body, and the loader reports an
        // HTTP-kind failure that keeps both the status code and the body.
        backend.setConfig(null)
        val error = load() as ShieldException
        assertEquals(listOf(ShieldException.Kind.HTTP, 500, "no config to serve"), listOf(error.kind, error.code, error.body))
    }

    @Test
    fun exchangeErrorsReachTheRequest() {
        // A secret the backend rejects is reported as its HTTP status, while a localhost port that
        // nothing serves gives the NETWORK kind. Both kinds of exchange error reach the loader's
        // callback.
        val wrongSecret = load(configRequest(secret = "wrong")) as ShieldException
        assertEquals(401, wrongSecret.code)
        val closed = load(configRequest(url = "https://localhost:1/config")) as ShieldException
        assertEquals(ShieldException.Kind.NETWORK, closed.kind)
    }

    @Test
    fun signedRequestCarriesParamsAfterTheConfig() {
        val result = CompletableFuture<Any>()
        // The success value is the session id passed in, and the params map plus that id under
        // session_id become the JSON body.
        manager().request("session-1", hashMapOf("a" to 1, "b" to "two"), callback(result), false)
        assertEquals("session-1", result.get(15, TimeUnit.SECONDS))
        // single() asserts that the signed POST is the only request recorded. Its Authorization
        // header is "Bearer " followed by the config value, so the config was loaded before
        // signing.
        val sent = backend.received.single()
        val body = JSONObject(sent.body.readUtf8())
        assertEquals(listOf(1, "two", "session-1"), listOf(body.get("a"), body.get("b"), body.get("session_id")))
        assertEquals(listOf("POST", "/signed", "Bearer 17"), listOf(sent.method, sent.path, sent.getHeader("Authorization")))
    }

    @Test
    fun configFailureBecomesTheCallersFailure() {
        backend.setConfig(null)
        val result = CompletableFuture<Any>()
        // When the config cannot be loaded, the caller gets an UNEXPECTED-kind failure whose
        // message starts with the asserted text. The signed request is never sent, so the backend
        // records nothing.
        manager().request("session-1", hashMapOf(), callback(result), true)
        val error = result.get(15, TimeUnit.SECONDS) as ShieldException
        assertEquals(ShieldException.Kind.UNEXPECTED, error.kind)
        assertTrue(error.message!!.startsWith("500500Server Error"))
        assertEquals(0, backend.received.size)
    }

    @Test
    fun changedIssuerOfASignedRequestSendsANewSignature() {
        val app = RuntimeEnvironment.getApplication()
        other.setConfig("""{"":17}""")
        // Shield is initialised against the second backend, yet load still targets the primary
        // one, so NetworkClient.issuerName afterwards holds the primary backend's issuer.
        Shield.init(app, Options(other.url("/config").toString(), other.url("/signed").toString(), "app", "s3cret", true))
        load()
        assertEquals("CN=Issuer A", NetworkClient.issuerName)
        val done = CompletableFuture<Any>()
        // A signed request to the second backend changes the issuer the client has seen. The test
        // then waits for a second request to reach that backend before checking issuerName and the
        // reason field in that second body.
        fetcher.fetch(SignedRequest(other.url("/signed").toString(), "app", "s3cret")) { done.complete(it) }
        done.get(15, TimeUnit.SECONDS)
        Backends.await { other.received.size >= 2 }
        assertEquals("CN=Issuer B", NetworkClient.issuerName)
        assertEquals("", JSONObject(other.received[1].body.readUtf8()).getString("reason"))
    }

    @Test
    fun moduleNotYetEnabledReportsItsContext() {
        // The module's context callback reports the simple class name of the activity it receives,
        // so the report body shows that the activity reached getContext through the WeakReference.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val module = object : ShieldModule {
            override fun getUrl() = backend.url("/module").toString()
            override fun getModuleName() = "chat"
            override fun getContext(activity: WeakReference<Activity>, callback: ShieldModule.ContextCallback) =
                callback.onContext(hashMapOf("screen" to activity.get()!!.javaClass.simpleName))
        }
        // reportModule posts asynchronously, so the test polls with Backends.await before reading
        // the single report sent to the module's own URL.
        manager().reportModule(module, activity, "m1")
        Backends.await { backend.received.isNotEmpty() }
        val report = backend.received.single()
        assertEquals("/module", report.path)
        assertEquals("Activity", JSONObject(report.body.readUtf8()).getString("screen"))
    }
}
