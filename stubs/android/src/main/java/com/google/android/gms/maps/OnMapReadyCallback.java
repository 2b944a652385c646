// Stand-in for Google Maps OnMapReadyCallback (Google Maps needs Play services, which can't be had here).
package com.google.android.gms.maps;

/** Receives the map once it is ready, on the main thread. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
