package com.dalrador.imerando.services;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.utils.LocationTracker;

/**
 * Service listening to location updates and passing them to the location tracker.
 */
public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, LocationTracker.ModeListener {
    protected static final String TAG = "LocationService";

    /**
     * Reports the outcome of checkLocationSettings from the result callback; nothing is reported
     * after clearCallback.
     */
    public interface SettingsCallback {
        void onResolutionRequired();
        void onLocationEnabled();
        void onLocationUnavailable();
    }

    ImerandoApp app = ImerandoApp.instance;
    private LocalBinder binder = new LocalBinder();
    private GoogleApiClient apiClient; // Provides location updates
    private LocationRequest locationRequest; // Used to set the requirements for future location requests
    private SettingsCallback callback; // Location mode callback

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before connecting so mode changes reach this service; it is removed again
        // in onDestroy.
        app.locationTracker.addModeListener(this);

        // init api client/location services
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        apiClient.connect(); // connect
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void clearCallback() {
        this.callback = null;
    }

    @Override
    public void onConnected(Bundle info) {
        // Updates can only be requested on a connected client, so the first request starts here
        // with the current mode.
        startLocationUpdates(app.locationTracker.getMode());
    }

    private void startLocationUpdates(int mode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no permission for location updates - stop service
            stopSelf();
            return;
        }

        // Set the request type
        locationRequest = createRequest(intervalForMode(mode));
        // Clears any earlier request for this listener before the new interval is registered.
        LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);

        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
        // Retries at once, with no delay and no attempt limit.
        apiClient.connect(); // reconnect
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Location update: " + location.getLatitude() + ", " + location.getLongitude());
        // Every fix is passed on to locationTracker.
        app.locationTracker.setLocation(location);
    }

    @Override
    public void onModeChanged(int mode) {
        // Before the client connects, onConnected starts the updates with the current mode.
        if (apiClient.isConnected()) {
            startLocationUpdates(mode); // adjust update interval
        }
    }

    /**
     * Sets up the location requirements.
     */
    public static LocationRequest createRequest(int intervalMs) {
        // Interval and fastest interval are equal, so fixes arrive no faster than requested; 3000
        // ms means at most one fix every 3 s.
        LocationRequest request = new LocationRequest();
        // Sets the desired interval for receiving updates in milliseconds.
        request.setInterval(intervalMs);
        request.setFastestInterval(intervalMs);
        // Request highest accuracy.
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return request;
    }

    /**
     * Reads locationRequest, which is set by startLocationUpdates, so call this only after the
     * client has connected. Replaces any earlier callback.
     */
    public void checkLocationSettings(final Activity activity, SettingsCallback callback) {
        this.callback = callback;

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult r) {
                Status status = r.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied.
                        if (LocationService.this.callback != null) {
                            LocationService.this.callback.onLocationEnabled();
                        }
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but this can be fixed by showing the user a dialog.
                        try {
                            // Show the dialog using startResolutionForResult(), and check the result in onActivityResult().
                            if (!activity.isFinishing() && !activity.isDestroyed()) {
                                // The callback fires before the dialog opens; the result reaches
                                // the activity's onActivityResult with request code 3.
                                if (LocationService.this.callback != null) {
                                    LocationService.this.callback.onResolutionRequired();
                                }
                                status.startResolutionForResult(activity, 3);
                            }
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the settings so we won't show the dialog.
                        if (LocationService.this.callback != null) {
                            LocationService.this.callback.onLocationUnavailable();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeLocationUpdates needs a connected client, hence the check.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
        app.locationTracker.removeModeListener(this);
        apiClient.disconnect();
    }

    /**
     * Local binding only; callers get the service object directly.
     */
    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    /**
     * Maps mode to update interval: 1 and unknown modes give 300000 ms (5 min), while 2 and 3 give
     * 3000 ms (3 s).
     */
    private static int intervalForMode(int mode) {
        switch (mode) {
            case 1:
                return 300000;
            case 2:
                return 3000;
            case 3:
                return 3000;
            default:
                return 300000;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to restart the service after it is killed; the intent is
        // ignored.
        return START_STICKY;
    }
}
