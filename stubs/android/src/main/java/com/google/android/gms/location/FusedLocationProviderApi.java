// Stand-in for Google Play services fused location provider (a device service that can't be had here).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands requests on to Android's LocationManager, GPS provider, delivering fixes on the main thread.
 * Like Play services, both calls throw IllegalStateException while the client is not connected.
 */
public class FusedLocationProviderApi {
    private static final int INTERNAL_ERROR = 8;

    /** The app's listener -> the android.location.LocationListener registered for it. */
    private final Map<LocationListener, android.location.LocationListener> registered = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** Registers the listener at the request's interval, replacing any earlier registration of it. */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        requireConnected(client);
        LocationManager lm = locationManager(client);
        if (lm == null) {
            return new PendingResult<>(new Status(INTERNAL_ERROR));
        }
        removeLocationUpdates(client, listener);
        android.location.LocationListener wrapper = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        // Only the GPS provider and the request's interval are used, so the priority and fastest
        // interval set on the LocationRequest have no effect, unlike the real fused provider.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, wrapper,
                Looper.getMainLooper());
        registered.put(listener, wrapper);
        return new PendingResult<>(new Status(0));
    }

    /** Removes the listener's registration, if any. */
    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        requireConnected(client);
        android.location.LocationListener wrapper = registered.remove(listener);
        LocationManager lm = locationManager(client);
        if (wrapper != null && lm != null) {
            lm.removeUpdates(wrapper);
        }
        return new PendingResult<>(new Status(0));
    }

    private static void requireConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    static LocationManager locationManager(GoogleApiClient client) {
        Context context = client.getContext();
        return context == null ? null : (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
