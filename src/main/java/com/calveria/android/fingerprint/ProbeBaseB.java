/*
 * Holds the context, native helper and SDK configuration that its subclasses share, fixed at
 * construction and exposed to them as protected fields.
 */
package com.calveria.android.fingerprint;

import android.content.Context;

import com.calveria.android.device.SdkConfig;
import com.calveria.android.internal.NativeUtils;

/**
 * The parts a ProbeB is made of (nothing collects from it here).
 */
public abstract class ProbeBaseB {
    protected final Context context;
    protected final NativeUtils nativeUtils;
    protected final SdkConfig sdkConfig;

    protected ProbeBaseB(Context context, NativeUtils nativeUtils, SdkConfig sdkConfig) {
        this.context = context;
        this.nativeUtils = nativeUtils;
        this.sdkConfig = sdkConfig;
    }
}
