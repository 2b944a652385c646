// Stand-in for Google Maps UiSettings (Google Maps needs Play services, which can't be had here).
package com.google.android.gms.maps;

/** Holds the map's UI switches. */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
