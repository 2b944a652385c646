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
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Always the same UiSettings for this map. */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        lastCameraUpdate = update;
    }

    /** The last update given to moveCamera, or null if none. */
    public CameraUpdate getLastCameraUpdate() {
        return lastCameraUpdate;
    }
}
