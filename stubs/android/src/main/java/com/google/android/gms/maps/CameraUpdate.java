// Stand-in for Google Maps CameraUpdate (Google Maps needs Play services, which can't be had here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move: a target and a zoom level. */
public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
