// Stand-in for Google Play services PendingResult (a device service that can't be had here).
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result already known when made, handed to the callback by a post to the main thread. */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Posts callback.onResult(result) to the main looper. */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
