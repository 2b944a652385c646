// Stand-in for Google Play services Api tokens (a device service that can't be had here).
package com.google.android.gms.common.api;

/** Names an API that can be added to a GoogleApiClient, such as LocationServices.API. */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
