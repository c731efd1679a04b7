/*
 * Holds what its subclasses share: the context, the access key, the native helper and the feature
 * scanner, all fixed at construction and read directly by subclasses.
 */
package com.calveria.android.fingerprint;

import android.content.Context;

import com.calveria.android.internal.NativeUtils;

/**
 * The parts a ProbeA is made of (nothing collects from it here).
 */
public abstract class ProbeBaseA {
    protected final Context context;
    protected final String accessKey;
    protected final NativeUtils nativeUtils;
    protected final ScanOptions options;

    protected ProbeBaseA(Context context, String accessKey, NativeUtils nativeUtils, ScanOptions options) {
        this.context = context;
        this.accessKey = accessKey;
        this.nativeUtils = nativeUtils;
        this.options = options;
    }
}
