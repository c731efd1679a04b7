/*
 * Callback contract that receives the new int call state each time the monitored state changes.
 */
package com.calveria.android.events;

public interface CallStateListener {

    void onCallStateChanged(int state);

}
