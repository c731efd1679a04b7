/*
 * Source of Location updates: listeners register, updates start and stop, and the latest fix can
 * be read.
 */
package com.calveria.android.fingerprint;

import android.location.Location;

public interface LocationProvider {
    void registerListener(LocationListener locationListener);
    void startUpdates();
    void stopUpdates();
    void clearListeners();
    Location getLastLocation();
}
