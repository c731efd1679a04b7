/*
 * Callback contract for start, stop, pause and resume lifecycle notifications.
 */
package com.calveria.android.events;

public interface LifecycleListener {

    void onStart();

    void onStop();

    void onPause();

    void onResume();

}
