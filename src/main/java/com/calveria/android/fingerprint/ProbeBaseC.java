/*
 * Holds the context, tracking policy, access key and native helper that its subclasses share. All
 * are final, set once at construction and read directly by subclasses.
 */
package com.calveria.android.fingerprint;

import android.content.Context;

import com.calveria.android.internal.NativeUtils;

/**
 * The parts a ProbeC is made of (nothing collects from it here).
 */
public abstract class ProbeBaseC {
    protected final Context context;
    protected final TrackingPolicy trackingPolicy;
    protected final String accessKey;
    protected final NativeUtils nativeUtils;

    protected ProbeBaseC(Context context, TrackingPolicy trackingPolicy, String accessKey, NativeUtils nativeUtils) {
        this.context = context;
        this.trackingPolicy = trackingPolicy;
        this.accessKey = accessKey;
        this.nativeUtils = nativeUtils;
    }
}
