/*
 * Fetches a JSON configuration through a Fetcher and, on success, hands the callback a two-entry
 * map holding the configuration text and its version. Unless the loader is read-only, both values
 * are first written to SharedPreferences. load passes the fetch a lambda, so handleResult runs
 * whenever the Fetcher reports a status. It reads the outcome from the shared JsonRequest's error
 * and json fields, not from the status alone. Every string key is produced at run time by decode.
 */
package com.calveria.android.api;

import android.content.SharedPreferences;

import com.calveria.android.ShieldCallback;
import com.calveria.android.ShieldException;
import com.calveria.android.net.Fetcher;
import com.calveria.android.net.JsonRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class CachedConfigLoader implements ConfigLoader {
    private static long[] xorKeys;

    private final Fetcher fetcher;

    private final JsonRequest request;

    /**
     * Chooses which preference keys are used and whether results are persisted at all.
     */
    private boolean readOnly;

    private final SharedPreferences prefs;

    static {
        (xorKeys = new long[6])[0] = 498017787;
        xorKeys[1] = 1109460477;
        xorKeys[2] = 1305813909;
        xorKeys[3] = 127097087;
        xorKeys[4] = 1915506685;
        xorKeys[5] = 1176293007;
    }

    public CachedConfigLoader(
            JsonRequest request,
            Fetcher fetcher,
            SharedPreferences preferences,
            boolean readOnly
    ) {
        this.request = request;
        this.fetcher = fetcher;
        this.prefs = preferences;
        this.readOnly = readOnly;
    }

    @Override
    public final void load(final ShieldCallback<Map<String, String>> callback) {
        fetcher.fetch(
                request,
                (status) -> handleResult(callback, status)
        );
    }

    /**
     * A SUCCESS status that still carries request.error is reported as a failure. Any other status
     * fails with request.error, or with an IOException naming the status when no error was set.
     * Exceptions thrown while parsing or persisting are wrapped by unexpectedError.
     */
    private void handleResult(
            ShieldCallback callback,
            Fetcher.Status status
    ) {
        try {
            if (status == Fetcher.Status.SUCCESS) {

                if (request.error != null) {
                    callback.onFailure(request.error);
                    return;
                }

                final String firstKey = readOnly
                    ? decode("")
                    : decode("")
                ;
                final String secondKey = readOnly
                    ? decode("")
                    : decode("")
                ;
                final String configuration = request.json.getString(decode(""));
                // optInt falls back to 1 when the version field is absent or cannot be read as a
                // number, while getString above throws if the configuration is missing.
                final int version = request.json.optInt(decode(""), 1);

                if (!readOnly) {
                    // These are two separate asynchronous edits, so the configuration and version
                    // are not stored atomically together.
                    prefs.edit().putString(firstKey, configuration).apply();
                    prefs.edit().putString(secondKey, String.valueOf(version)).apply();
                }

                Map<String, String> config = new HashMap<>();
                config.put(decode(""), configuration);
                config.put(decode(""), String.valueOf(version));
                callback.onSuccess(config);
                return;
            }
            callback.onFailure(request.error != null
                    ? request.error
                    : ShieldException.networkError(new IOException("fetch ended " + status)));
        } catch (Exception ex) {
            callback.onFailure(
                    ShieldException.unexpectedError(ex)
            );
        }
    }

    // Each character is XORed with the next state of a 16-bit LFSR keystream.
    public static String decode(final String s) {
        // The register restarts from this seed on every call, so equal inputs give equal outputs
        // and decoding a result again restores the input.
        int key = 0xEDA7;
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            // Taps are at bits 0, 2, 3 and 5. The new bit enters at the top and the char cast
            // keeps the register at 16 bits. The first character is XORed with the
            // already-advanced state, not the seed.
            final int feedback = key ^ key >> 2 ^ key >> 3 ^ key >> 5;
            key = (char) (key >> 1 | (feedback & 1) << 15);
            sb.append((char) (s.charAt(i) ^ key));
        }
        return sb.toString();
    }
}
