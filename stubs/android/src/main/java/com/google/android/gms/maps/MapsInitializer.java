// Stand-in for Google Maps MapsInitializer (Google Maps needs Play services, which can't be had here).
package com.google.android.gms.maps;

import android.content.Context;

/** Nothing to initialize here. */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns 0 (success). */
    public static int initialize(Context context) {
        return 0;
    }
}
