/*
 * Shield implements this; receivers call it to start a fresh, repeat-flagged signature send.
 */
package com.calveria.android.events;

/**
 * Re-sends the device signature when a receiver hears its trigger.
 */
public interface SignatureSender {
    void shouldSendSignature();
}
