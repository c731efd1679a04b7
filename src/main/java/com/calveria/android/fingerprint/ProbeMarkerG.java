/*
 * Declares no fields or methods, so it carries no state or behaviour of its own.
 */
package com.calveria.android.fingerprint;

public final class ProbeMarkerG {
}
