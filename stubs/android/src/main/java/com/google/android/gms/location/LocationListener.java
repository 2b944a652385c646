// Stand-in for Google Play services location listener (a device service that can't be had here).
package com.google.android.gms.location;

import android.location.Location;

/** Receives location fixes from FusedLocationProviderApi. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
