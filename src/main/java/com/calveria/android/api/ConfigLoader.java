/*
 * Fetches the config as string pairs and reports them, or a failure, to the callback.
 */
package com.calveria.android.api;

import com.calveria.android.ShieldCallback;

import java.util.Map;

/**
 * Loads the SDK's config from the backend.
 */
public interface ConfigLoader {
    void load(ShieldCallback<Map<String, String>> callback);
}
