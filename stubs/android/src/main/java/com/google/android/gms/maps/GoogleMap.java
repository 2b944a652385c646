// Stand-in for Google Maps GoogleMap (Google Maps needs Play services, which can't be had here).
package com.google.android.gms.maps;

/** A map that draws nothing and keeps what is set on it. */
public final class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;
    private CameraUpdate lastCameraUpdate;

    public GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Stored without a permission check; the real map throws SecurityException when location
        // permission is missing.
        myLocationEnabled = enabled;
    }

    /** Always the same UiSettings for this map. */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        lastCameraUpdate = update;
    }
}
