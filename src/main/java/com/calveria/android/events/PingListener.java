/*
 * Callback contract invoked when a ping completes. It carries no result data.
 */
package com.calveria.android.events;

public interface PingListener {
    void onPingCompletion();
}
