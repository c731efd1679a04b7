/*
 * Callback contract that receives each Location delivered by a LocationProvider.
 */
package com.calveria.android.fingerprint;

import android.location.Location;

public interface LocationListener {
    void getLocation(Location location);
}
