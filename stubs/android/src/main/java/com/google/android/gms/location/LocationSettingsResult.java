// Stand-in for Google Play services LocationSettingsResult (a device service that can't be had here).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

/** The outcome of a location settings check. */
public final class LocationSettingsResult {
    private final Status status;

    public LocationSettingsResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
