// Stand-in for Google Play services GoogleApiClient (a device service that can't be had here).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** A client that always connects: connect() posts onConnected(null) to the main thread. */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /** Accepted and ignored: every API is available once connected. */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            // The failed-connection listeners are dropped, so onConnectionFailed is never called
            // here, whereas the real client reports connection failures to them.
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connecting;
    private boolean connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = new ArrayList<>(callbacks);
    }

    /** The context given to the Builder. */
    public Context getContext() {
        return context;
    }

    /** Posts the connection to the main thread; does nothing if connected or already connecting. */
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return; // disconnected before the post ran
            }
            connecting = false;
            connected = true;
            for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                c.onConnected(null);
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    /** Drops the connection (or a pending one) without calling back. */
    public void disconnect() {
        connecting = false;
        connected = false;
    }
}
