/*
 * Builds the SDK's parts once and fronts them. init wires the signal tasks, the metrics provider,
 * the fetcher, the cached config loader and the request manager, registers three broadcast
 * receivers, and then publishes the result as the shared instance. Each send runs on a two-thread
 * pool: it gathers a fresh metrics map, adds the reason, and hands the map to the request manager
 * with this instance's session id. Explicit sends and receiver triggers differ only in the reason
 * text and the repeat flag, which picks the request task class.
 */
package com.calveria.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.calveria.android.api.CachedConfigLoader;
import com.calveria.android.api.ConfigRequestManager;
import com.calveria.android.common.ShieldModule;
import com.calveria.android.config.Options;
import com.calveria.android.device.AdvertisingIdProvider;
import com.calveria.android.events.SignatureReceiverA;
import com.calveria.android.events.SignatureReceiverB;
import com.calveria.android.events.SignatureReceiverC;
import com.calveria.android.events.SignatureSender;
import com.calveria.android.fingerprint.FingerprintProvider;
import com.calveria.android.fingerprint.MetricsProvider;
import com.calveria.android.fingerprint.ProbeD;
import com.calveria.android.fingerprint.ScanOptions;
import com.calveria.android.fingerprint.ScheduledTask;
import com.calveria.android.fingerprint.SignalCollector;
import com.calveria.android.fingerprint.SignalMetricsProvider;
import com.calveria.android.internal.DeviceUtils;
import com.calveria.android.internal.ErrorReporter;
import com.calveria.android.internal.NativeUtils;
import com.calveria.android.logging.Logger;
import com.calveria.android.net.Fetcher;
import com.calveria.android.net.JsonRequest;
import com.calveria.android.net.NetworkClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The device-signal SDK's facade. init creates its parts from the caller's Options and joins them;
 * sendDeviceSignature collects the device's signals and sends them, signed, to the backend, and
 * the signature receivers re-send them through shouldSendSignature.
 */
public final class Shield implements SignatureSender {
    /**
     * init passes this to the config request's error reporter, so it must be set before init to
     * have any effect.
     */
    public static int LOG_LEVEL = Log.WARN;

    /**
     * Null until init finishes; volatile so other threads see the fully built instance that init
     * stores last.
     */
    private static volatile Shield instance;

    private final MetricsProvider metrics;
    private final ConfigRequestManager requests;
    private final ExecutorService executor;
    /**
     * One random id per instance, sent with every signature from it; each init creates a new
     * instance and so a new session id.
     */
    private final String sessionId = UUID.randomUUID().toString();

    private Shield(MetricsProvider metrics, ConfigRequestManager requests, ExecutorService executor) {
        this.metrics = metrics;
        this.requests = requests;
        this.executor = executor;
    }

    /**
     * Returns null before init; after a second init it returns the newest instance, while
     * receivers registered earlier still call their own.
     */
    public static Shield getInstance() {
        return instance;
    }

    /**
     * Synchronized so concurrent inits don't interleave, but each call still builds a new pool,
     * new receivers and a new instance.
     */
    public static synchronized Shield init(Context context, Options options) throws Exception {
        // Only the application context is passed on, so an Activity given here is not held by the
        // receivers and providers.
        Context app = context.getApplicationContext();
        ExecutorService executor = Executors.newFixedThreadPool(2);
        // Set before the providers are built so they see the caller's choice; it is a global, so
        // the latest init wins.
        DeviceUtils.idServiceEnabled = options.useIdService;
        NativeUtils nativeUtils = new NativeUtils();
        // Tasks from the fingerprint provider and the probe form one list, which the metrics
        // provider runs on every fetch.
        List<ScheduledTask> tasks = new ArrayList<>(new FingerprintProvider(new AdvertisingIdProvider(app), nativeUtils).collectTasks());
        tasks.addAll(new ProbeD(app, nativeUtils).createTasks());
        SignalCollector collector = new SignalCollector(nativeUtils, deviceDetails());
        MetricsProvider metrics = new SignalMetricsProvider(app, tasks, new ScanOptions(app), collector, options);
        Fetcher fetcher = new Fetcher(new NetworkClient(), executor);
        // Config comes from configUrl and signatures go to apiUrl, both signed with the same app
        // id and secret.
        JsonRequest configRequest = new JsonRequest(options.configUrl, options.appId, "", false,
                ErrorReporter.forLevel(LOG_LEVEL), options.secret);
        // The loader caches config in the private shield_config preferences file.
        CachedConfigLoader loader = new CachedConfigLoader(configRequest, fetcher,
                app.getSharedPreferences("shield_config", Context.MODE_PRIVATE), false);
        Shield shield = new Shield(metrics,
                new ConfigRequestManager(loader, executor, fetcher, options.apiUrl, options.appId, options.secret), executor);
        // Receivers get the shield before it is published, so a trigger that arrives during init
        // still reaches it.
        register(app, new SignatureReceiverA(shield), SignatureReceiverA.decryptString(""));
        register(app, new SignatureReceiverB(shield), SignatureReceiverB.decryptString(""));
        register(app, new SignatureReceiverC(shield), SignatureReceiverC.decryptString(""));
        // Stored only after wiring and registration succeed; if any earlier step throws, the
        // previous instance stays in place.
        instance = shield;
        return shield;
    }

    /** The flags overload exists from API 26 only; older devices register without it. */
    private static void register(Context app, BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            app.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(receiver, new IntentFilter(action));
        }
    }

    public void sendDeviceSignature(String reason) {
        send(reason, false);
    }

    @Override
    public void shouldSendSignature() {
        send("trigger", true);
    }

    /** Reports the context data of the caller's module to the module's URL. */
    public void reportModule(ShieldModule module, Activity activity, String moduleId) {
        requests.reportModule(module, activity, moduleId);
    }

    /**
     * Everything below runs on the pool, so the caller never waits for metrics or the network. The
     * callback only logs, so a failed send is not retried here.
     */
    private void send(String reason, boolean repeat) {
        executor.execute(() -> {
            // Copied into a new map, so adding the reason touches only this request's map.
            HashMap<String, Object> params = new HashMap<>(metrics.fetchMetrics());
            params.put("reason", reason);
            requests.request(sessionId, params, new ShieldCallback<String>() {
                @Override
                public void onSuccess(String session) {
                    Logger.getDefault().debug("device signature sent (%s)", reason);
                }

                @Override
                public void onFailure(ShieldException exception) {
                    Logger.getDefault().error(exception, "device signature failed (%s)", reason);
                }
            }, repeat);
        });
    }

    /**
     * The device description handed to the signal collector has build identifiers and supported
     * ABIs nested under build, next to the SDK level and the release string. JSON errors propagate
     * and fail init.
     */
    private static JSONObject deviceDetails() throws Exception {
        JSONObject build = new JSONObject()
                .put("manufacturer", Build.MANUFACTURER)
                .put("model", Build.MODEL)
                .put("device", Build.DEVICE)
                .put("abis", new JSONArray(Build.SUPPORTED_ABIS));
        return new JSONObject()
                .put("build", build)
                .put("sdk", Build.VERSION.SDK_INT)
                .put("release", Build.VERSION.RELEASE);
    }
}
