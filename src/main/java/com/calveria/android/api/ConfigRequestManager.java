/*
 * Defers every request until the config has loaded: request and reportModule build a ConfigTask,
 * wrap it in a ConfigCallback and hand that to the loader. The callback copies config values into
 * the task's fields, or an error message on failure, and then calls the task. A request task
 * either reports the error or signs and sends. Signature tasks add the session id and identifier
 * to the metrics and send them to the API URL. Module tasks fill the shared moduleReport and, once
 * the module supplies its context, send it from the executor through the Reporter.
 */
package com.calveria.android.api;

import android.app.Activity;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.common.ShieldModule;
import com.calveria.android.internal.ConfigTask;
import com.calveria.android.logging.Logger;
import com.calveria.android.net.Fetcher;
import com.calveria.android.net.SignedRequest;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Runs the SDK's requests after its config: each call loads the config, fills its task from it
 * (ConfigCallback), and the task sends a signed request to the backend.
 */
public final class ConfigRequestManager {
    /**
     * Shared by every module task of this manager. Each task sets its fields just before sending,
     * so it holds the values of the latest task.
     */
    final ModuleReport moduleReport = new ModuleReport();
    /**
     * Package-visible so module tasks can move the module's context answer onto this pool.
     */
    final ExecutorService executor;
    private final ConfigLoader loader;
    private final Fetcher fetcher;
    private final String url;
    private final String appId;
    private final String secret;
    private final Reporter reporter = new Reporter();

    public ConfigRequestManager(ConfigLoader loader, ExecutorService executor, Fetcher fetcher,
                                String url, String appId, String secret) {
        this.loader = loader;
        this.executor = executor;
        this.fetcher = fetcher;
        this.url = url;
        this.appId = appId;
        this.secret = secret;
    }

    /** Sends params for the session; a repeat (a re-send on a trigger) runs as its own task. */
    public void request(String sessionId, HashMap<String, Object> params, ShieldCallback<String> callback, boolean repeat) {
        // Once called, both task classes act the same way; the flag only chooses which class is
        // built.
        ConfigTask task = repeat
                ? new RepeatRequestTask(this, callback, sessionId, params)
                : new RequestTask(this, callback, sessionId, params);
        // Nothing is sent until the loader answers; the callback then fills and runs the task on
        // whatever thread the loader uses.
        loader.load(new ConfigCallback(this, task));
    }

    /** Reports the module's context data, unless the config lists the module as enabled already. */
    public void reportModule(ShieldModule module, Activity activity, String moduleId) {
        // The activity is held weakly, so a slow config load doesn't keep a finished activity
        // alive. If the activity is gone when the config arrives, nothing is reported.
        loader.load(new ConfigCallback(this, new ModuleReportTask(this, module, new WeakReference<>(activity), moduleId)));
    }

    Object sendRequest(String token, String version, boolean flagOne, String identifier, String sessionId,
                       HashMap params, ShieldCallback callback) {
        // The metrics are copied into an ordered map, and session_id and identifier are added
        // last, so they overwrite any metric of the same name. The session id is also the result
        // passed to onSuccess.
        Map<String, Object> body = new LinkedHashMap<>(params);
        body.put("session_id", sessionId);
        body.put("identifier", identifier);
        return send(url, token, version, body, callback, sessionId);
    }

    Reporter getReporter() {
        return reporter;
    }

    /**
     * Signs with the app id and secret, sends through the fetcher, and returns the request at
     * once, before it completes. On completion only the request's own error decides the outcome:
     * any error calls onFailure, otherwise onSuccess gets the given result. A null callback, as
     * module reports pass, makes the send fire-and-forget.
     */
    private SignedRequest send(String target, String token, String version, Map<String, Object> body,
                               ShieldCallback callback, Object result) {
        SignedRequest request = new SignedRequest(target, appId, secret);
        request.setToken(token);
        request.setVersion(version);
        request.setParams(body);
        fetcher.fetch(request, status -> {
            if (callback == null) {
                return;
            }
            if (request.getError() != null) {
                callback.onFailure(request.getError());
            } else {
                callback.onSuccess(result);
            }
        });
        return request;
    }

    /** Sends a module report, signed, to the module's URL. */
    final class Reporter {
        void report(ModuleReport report) {
            // Reports go to the module's own URL. Attributes come first and module data is put
            // over them, so a data key equal to an attribute key wins.
            Map<String, Object> body = new LinkedHashMap<>(report.attributes);
            body.putAll(report.moduleData);
            send(report.url, report.token, report.version, body, null, null);
        }
    }

    /** What a module report carries. */
    static final class ModuleReport {
        private String token;
        private String url;
        private String version;
        /**
         * These start empty, so a report sent before its setters run still builds a body.
         */
        private Map<String, String> attributes = new HashMap<>();
        private Map<String, Object> moduleData = new HashMap<>();

        void setToken(String token) {
            this.token = token;
        }

        void setUrl(String url) {
            this.url = url;
        }

        void setVersion(String version) {
            this.version = version;
        }

        void setAttributes(Map<String, String> attributes) {
            this.attributes = attributes;
        }

        void setModuleData(Map<String, Object> moduleData) {
            this.moduleData = moduleData;
        }
    }

    /**
     * Bridges the loader to a task: both the failure path and the success path end by calling the
     * task, with either the config fields or errorMessage set.
     */
    static final class ConfigCallback implements ShieldCallback {
        private static long[] xorKeys;
        private ConfigTask task;
        private ConfigRequestManager owner;

        static {
            (xorKeys = new long[6])[0] = 1327029439;
            xorKeys[1] = 1322777494;
            xorKeys[2] = 757611590;
            xorKeys[3] = 1936743020;
            xorKeys[4] = 210215429;
            xorKeys[5] = 1145188203;
        }

        ConfigCallback(ConfigRequestManager owner, ConfigTask task) {
            this.owner = owner;
            this.task = task;
        }

        @Override
        public final void onFailure(ShieldException exception) {
            try {
                Logger.getInstance().debug(decode("") +
                        exception.getLocalizedMessage());
                decode("");
                // The message is the exchange's code followed by its message, so a network failure
                // starts with 0. Being non-empty, it makes request tasks fail their callback
                // instead of sending.
                task.errorMessage = exception.code + decode("") + exception.message;
                // Exceptions from the task are swallowed here.
                task.call();
            } catch (Exception ex) {

            }
        }

        @Override
        public final void onSuccess(final Object o) {
            final Map map = (Map)o;
            try {
                // A null config skips every field, so request tasks then send with a null token
                // and version.
                if (map != null) {
                    Logger.getInstance().debug(decode("")
                            + (String)map.get(decode("")));
                    task.token = (String)map.get(decode(""));
                    task.version = (String)map.get(decode(""));
                    // parseBoolean returns false for a missing or non-true value, so absent flags
                    // read as false.
                    task.flagOne = Boolean.parseBoolean((String)map.get(decode("")));
                    task.flagTwo = Boolean.parseBoolean((String)map.get(decode("")));
                    task.identifier = (String)map.get(decode(""));
                    task.flagFour = Boolean.parseBoolean((String)map.get(decode("")));
                    task.flagFive = Boolean.parseBoolean((String)map.get(decode("")));
                    // Each list value is rewritten with replaceAll and split into a set. A missing
                    // key throws on the string call and jumps to the catch below, keeping the
                    // fields already set.
                    this.task.enabledModules = new HashSet(Arrays.asList(((String)map.get(decode(""))).replaceAll(decode(""), decode("")).split(decode(""))));
                    this.task.configUrl = (String)map.get(decode(""));
                    this.task.hostName = (String)map.get(decode(""));
                    this.task.mode = (String)map.get(decode(""));
                    this.task.flagThree = Boolean.parseBoolean((String)map.get(decode("")));
                    this.task.allowedHosts = new HashSet(Arrays.asList(((String)map.get(decode(""))).replaceAll(decode(""), decode("")).split(decode(""))));
                    this.task.blockedHosts = new HashSet(Arrays.asList(((String)map.get(decode(""))).replaceAll(decode(""), decode("")).split(decode(""))));
                }
                task.call();
            }
            catch (Exception ex) {
                // A failure while reading the map, or inside the task's own call, records the
                // exception's message and calls the task again. If that message is null or empty,
                // request tasks still send.
                Logger.getInstance().debug(decode("")
                        + ex.getLocalizedMessage());
                this.task.errorMessage = ex.getLocalizedMessage();
                try {
                    this.task.call();
                }
                catch (Exception ex2) {
                }
            }
        }

        // Each character is XORed with the next state of a 16-bit LFSR keystream.
        public static String decode(final String s) {
            // Every call restarts from the same seed, so equal inputs give equal outputs, and
            // applying it twice returns the input. For the first character: bits 0, 2 and 3 of
            // 0xBA0D are 1 and bit 5 is 0, so feedback is 1 and the key becomes 0x5D06 | 0x8000 =
            // 0xDD06. The cast keeps the key within 16 bits.
            int key = 0xBA0D;
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                final int feedback = key ^ key >> 2 ^ key >> 3 ^ key >> 5;
                key = (char) (key >> 1 | (feedback & 1) << 15);
                sb.append((char) (s.charAt(i) ^ key));
            }
            return sb.toString();
        }
    }

    /**
     * Sends the signature only when no error message is set; otherwise it fails the callback with
     * an unexpected-error ShieldException carrying that message and returns null.
     */
    static final class RequestTask extends ConfigTask {
        private static long[] xorKeys;
        private ShieldCallback callback;
        private String sessionId;
        private HashMap params;
        private ConfigRequestManager owner;

        static {
            (xorKeys = new long[4])[0] = 1639874963;
            xorKeys[1] = 707791618;
            xorKeys[2] = 1324171748;
            xorKeys[3] = 898000516;
        }

        RequestTask(final ConfigRequestManager owner, final ShieldCallback callback, final String sessionId, final HashMap params) {
            this.owner = owner;
            this.callback = callback;
            this.sessionId = sessionId;
            this.params = params;
        }

        @Override
        public final Object call() throws Exception {
            // An empty message counts as no error, so the request still goes out.
            if (this.errorMessage != null && this.errorMessage.length() > 0) {
                if (this.callback != null) {
                    this.callback.onFailure(ShieldException.unexpectedError(new Throwable(this.errorMessage)));
                }
                return null;
            }
            return this.owner.sendRequest(this.token, this.version, this.flagOne, this.identifier, this.sessionId, this.params, this.callback);
        }
    }

    /**
     * Same steps as RequestTask; the separate class only marks a trigger-driven send.
     */
    static final class RepeatRequestTask extends ConfigTask {
        private static long[] xorKeys;
        private ShieldCallback callback;
        private String sessionId;
        private HashMap params;
        private ConfigRequestManager owner;

        static {
            (xorKeys = new long[6])[0] = 1209757986;
            xorKeys[1] = 962717471;
            xorKeys[2] = 1181670000;
            xorKeys[3] = 1807639589;
            xorKeys[4] = 675479785;
            xorKeys[5] = 1424799154;
        }

        RepeatRequestTask(final ConfigRequestManager owner, final ShieldCallback callback, final String sessionId, final HashMap params) {
            this.owner = owner;
            this.callback = callback;
            this.sessionId = sessionId;
            this.params = params;
        }

        @Override
        public final Object call() throws Exception {
            if (this.errorMessage != null && this.errorMessage.length() > 0) {
                if (this.callback != null) {
                    this.callback.onFailure(ShieldException.unexpectedError(new Throwable(this.errorMessage)));
                }
                return null;
            }
            return this.owner.sendRequest(this.token, this.version, this.flagOne, this.identifier, this.sessionId, this.params, this.callback);
        }
    }

    /**
     * Fills the manager's shared report from the config and then asks the module for its context.
     * The module's answer is moved onto the executor, merged with the module id and sent.
     */
    static final class ModuleReportTask extends ConfigTask {
        private static long[] xorKeys;
        private ShieldModule module;
        private WeakReference activity;
        private String moduleId;
        private ConfigRequestManager owner;

        static {
            (xorKeys = new long[6])[0] = 550391586;
            xorKeys[1] = 899017584;
            xorKeys[2] = 240138639;
            xorKeys[3] = 610545844;
            xorKeys[4] = 1808193198;
            xorKeys[5] = 1836656552;
        }

        ModuleReportTask(final ConfigRequestManager owner, final ShieldModule module, final WeakReference activity, final String moduleId) {
            this.owner = owner;
            this.module = module;
            this.activity = activity;
            this.moduleId = moduleId;
        }

        private Void collectModuleData() {
            try {
                this.owner.moduleReport.setToken(this.token);
                this.owner.moduleReport.setUrl(this.module.getUrl());
                this.owner.moduleReport.setVersion(this.version);
                final HashMap<String, String> attributes = new HashMap<>();
                // The config's identifier is the only attribute, and it comes first in the report
                // body.
                attributes.put(decode(""), this.identifier);
                this.owner.moduleReport.setAttributes(attributes);
                // Skipped when the config lists the module as enabled or the activity is gone. A
                // null enabledModules throws, the exception is swallowed, and nothing is reported.
                if (!this.enabledModules.contains(this.module.getModuleName()) && this.activity.get() != null) {
                    this.module.getContext(this.activity, map -> this.onModuleContext(moduleId, map));
                }
            }
            catch (Exception ex) {
            }
            return null;
        }

        private void onModuleContext(final String s, final HashMap hashMap) {
            try {
                // Whatever thread the module answers on, the report is built and sent on the
                // manager's pool.
                this.owner.executor.submit(() -> {
                    this.submitModuleContext(s, hashMap);
                });
            }
            catch (Exception ex) {
            }
        }

        private void submitModuleContext(final String s, final HashMap hashMap) {
            try {
                final HashMap hashMap2 = new HashMap<>();
                // The module id goes in first and the module's data is put over it, so a data key
                // equal to the id's key replaces the id.
                hashMap2.put(decode(""), s);
                hashMap2.putAll(hashMap);
                this.owner.moduleReport.setModuleData(hashMap2);
                this.owner.getReporter().report(this.owner.moduleReport);
            }
            catch (Exception ex) {}
        }

        @Override
        public final Object call() throws Exception {
            // Always returns null; the send happens later, if at all, from the module's callback.
            return this.collectModuleData();
        }

        // Each character is XORed with the next state of a 16-bit LFSR keystream.
        public static String decode(final String s) {
            // Same scheme as the config callback's decode with a different seed, so the two give
            // different keystreams for the same input.
            int key = 0xF867;
            final StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                final int feedback = key ^ key >> 2 ^ key >> 3 ^ key >> 5;
                key = (char) (key >> 1 | (feedback & 1) << 15);
                sb.append((char) (s.charAt(i) ^ key));
            }
            return sb.toString();
        }
    }
}
