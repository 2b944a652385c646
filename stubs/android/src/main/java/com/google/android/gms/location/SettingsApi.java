// Stand-in for Google Play services location SettingsApi (a device service that can't be had here).
package com.google.android.gms.location;

import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/** Answers SUCCESS while the GPS provider is enabled, else SETTINGS_CHANGE_UNAVAILABLE. */
public class SettingsApi {
    SettingsApi() {
    }

    /** Reads the GPS provider state now; the result is delivered on the main thread. */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                      LocationSettingsRequest request) {
        LocationManager lm = FusedLocationProviderApi.locationManager(client);
        boolean enabled = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // The request's contents are ignored and RESOLUTION_REQUIRED never comes back, whereas the
        // real check can return it with a resolution that asks the user to turn location on.
        int code = enabled ? LocationSettingsStatusCodes.SUCCESS
                : LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
        return new PendingResult<>(new LocationSettingsResult(new Status(code)));
    }
}
