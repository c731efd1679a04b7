package com.calveria.android.api;

import android.app.Activity;

import com.calveria.android.ShieldCallback;
import com.calveria.android.common.ShieldModule;
import com.calveria.android.internal.ConfigTask;
import com.calveria.android.net.Fetcher;
import com.calveria.android.net.SignedRequest;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Runs the SDK's requests after its config: each call loads the config, fills its task from it
 * (ConfigRequestManager$6), and the task sends a signed request to the backend.
 */
public final class ConfigRequestManager {
    final ModuleReport moduleReport = new ModuleReport();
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
        ConfigTask task = repeat
                ? new ConfigRequestManager$13(this, callback, sessionId, params)
                : new ConfigRequestManager$12(this, callback, sessionId, params);
        loader.load(new ConfigRequestManager$6(this, task));
    }

    /** Reports the module's context data, unless the config lists the module as enabled already. */
    public void reportModule(ShieldModule module, Activity activity, String moduleId) {
        loader.load(new ConfigRequestManager$6(this, new ConfigRequestManager$14(this, module, new WeakReference<>(activity), moduleId)));
    }

    Object sendRequest(String token, String version, boolean flagOne, String identifier, String sessionId,
                       HashMap params, ShieldCallback callback) {
        Map<String, Object> body = new LinkedHashMap<>(params);
        body.put("session_id", sessionId);
        body.put("identifier", identifier);
        return send(url, token, version, body, callback, sessionId);
    }

    Reporter getReporter() {
        return reporter;
    }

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
}
