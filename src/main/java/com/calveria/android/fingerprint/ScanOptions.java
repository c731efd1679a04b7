/*
 * Lists the system features the package manager reports, each name with its version, in a sorted
 * map, and stops once the time budget runs out.
 */
package com.calveria.android.fingerprint;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.os.SystemClock;

import java.util.Map;
import java.util.TreeMap;

/**
 * Scans the device's system features, each with its version, within a time limit.
 */
public final class ScanOptions {
    private final Context context;

    public ScanOptions(Context context) {
        this.context = context;
    }

    public Map<String, Object> scan(long timeoutMs) {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
        // Because the deadline is checked before each feature, a budget that expires returns the
        // partial map rather than an error.
        long deadline = SystemClock.elapsedRealtime() + timeoutMs;
        Map<String, Object> features = new TreeMap<>();
        FeatureInfo[] available = context.getPackageManager().getSystemAvailableFeatures();
        // A null feature array counts as empty, and entries without a name are skipped.
        for (FeatureInfo feature : available == null ? new FeatureInfo[0] : available) {
            if (SystemClock.elapsedRealtime() > deadline) {
                break;
            }
            if (feature.name != null) {
                features.put(feature.name, feature.version);
            }
        }
        return features;
    }
}
