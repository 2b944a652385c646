// Stand-in for Google Play services ConnectionResult (a device service that can't be had here).
package com.google.android.gms.common;

/** Outcome of a failed connection attempt; the stand-in client never fails. */
public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }
}
