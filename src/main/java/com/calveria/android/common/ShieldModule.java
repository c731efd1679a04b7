/*
 * A caller-supplied module: it names itself, gives the URL its report goes to, and delivers
 * context data asynchronously through ContextCallback, given a weak reference to the activity.
 */
package com.calveria.android.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * A module of the SDK's caller whose context data is reported to the backend at its URL.
 */
public interface ShieldModule {
    String getUrl();

    String getModuleName();

    void getContext(WeakReference<Activity> activity, ContextCallback callback);

    interface ContextCallback {
        void onContext(HashMap<String, String> data);
    }
}
