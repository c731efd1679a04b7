/*
 * Holds the native helper and the device-details JSON that init builds, for the metrics provider
 * to use. collectDetails turns any JSON object into a flattened form through JsonFlattener and
 * returns it as a string.
 */
package com.calveria.android.fingerprint;

import com.calveria.android.internal.JsonFlattener;
import com.calveria.android.internal.NativeUtils;

import org.json.JSONObject;

/**
 * The device details a signature carries: the detail source, flattened and sanitized.
 */
public final class SignalCollector {
    public static final String TAG = "SignalCollector";

    public final NativeUtils nativeUtils;
    public final JSONObject detailSource;

    public SignalCollector(NativeUtils nativeUtils, JSONObject detailSource) {
        this.nativeUtils = nativeUtils;
        this.detailSource = detailSource;
    }

    public String collectDetails(JSONObject source) {
        return JsonFlattener.toGsonObject(source, true).toString();
    }
}
