// Stand-in for Google Play services ResultCallback (a device service that can't be had here).
package com.google.android.gms.common.api;

/** Receives the result of a PendingResult, on the main thread. */
public interface ResultCallback<R> {
    void onResult(R result);
}
