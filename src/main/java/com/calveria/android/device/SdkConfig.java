package com.calveria.android.device;

/**
 * The SDK configuration a ProbeB is made with (a type only: nothing reads it here).
 */
public final class SdkConfig {
}
