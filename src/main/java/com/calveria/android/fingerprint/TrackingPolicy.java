package com.calveria.android.fingerprint;

/**
 * The tracking policy a ProbeC is made with (a type only: nothing reads it here).
 */
public final class TrackingPolicy {
}
