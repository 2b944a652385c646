/*
 * Forwards location fixes from the shared location tracker to the server through
 * app.apiClient.updatePosition, limited by the tracker's mode. It subscribes in onCreate and
 * unsubscribes in onDestroy. It works only when started, since binding throws.
 */
package com.dalrador.imerando.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import com.dalrador.imerando.ImerandoApp;
import com.dalrador.imerando.api.ApiClient;
import com.dalrador.imerando.api.model.response.BaseResponse;
import com.dalrador.imerando.api.model.response.ErrorResponse;
import com.dalrador.imerando.utils.LocationTracker;

import java.io.IOException;

public class LocationUpdateService extends Service implements LocationTracker.LocationListener {
    protected static final String TAG = "LocationUpdateService";
    /**
     * System.nanoTime of the last update sent; it is read only by the mode 3 throttle.
     */
    private long lastUpdateNanos;

    ImerandoApp app = ImerandoApp.instance;

    @Override
    public void onCreate() {
        super.onCreate();
        app.locationTracker.addLocationListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onLocationChanged(Location location) {
        // Mode 2 sends nothing. In mode 3, a fix is skipped if it comes within 15 s of the last
        // one sent: 9,000,000,000 ns elapsed gives 9000 ms, which is under 15000, so that fix is
        // dropped. Other modes send every fix.
        if (app.locationTracker.getMode() == 2) return;
        if (app.locationTracker.getMode() == 3) {
            if ((System.nanoTime() - lastUpdateNanos) / 1000000 < 15000) { // limit updates to 15 s intervals
                return;
            }
        }
        // Stamped before the request, so a failed send still starts a new 15 s window; all errors
        // are ignored.
        lastUpdateNanos = System.nanoTime();
        app.apiClient.updatePosition(location.getLatitude(), location.getLongitude(),
                new ApiClient.ApiCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // do nothing - OK
                    }

                    @Override
                    public void onHttpError(int code, ErrorResponse error) {

                    }

                    @Override
                    public void onNetworkError(IOException cause) {

                    }
                });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        app.locationTracker.removeLocationListener(this);
    }
}
