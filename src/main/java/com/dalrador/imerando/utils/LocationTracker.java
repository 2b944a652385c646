package com.dalrador.imerando.utils;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last location and the location mode. Every change is pushed synchronously to the
 * listeners, in registration order.
 */
public class LocationTracker {

    private Location lastLocation;
    /**
     * Stays 1 until setMode is called.
     */
    private int mode = 1;
    private List<ModeListener> modeListeners;
    private List<LocationListener> locationListeners;

    public LocationTracker() {
        modeListeners = new ArrayList<>();
        locationListeners = new ArrayList<>();
    }

    /**
     * Listeners are notified even when the mode is unchanged.
     */
    public void setMode(int mode) {
        this.mode = mode;
        // Listeners must not add or remove listeners inside the callback, or the ArrayList
        // iteration throws ConcurrentModificationException.
        for (ModeListener listener: modeListeners) {
            listener.onModeChanged(mode);
        }
    }

    public int getMode() {
        return mode;
    }

    public void addLocationListener(LocationListener locationListener) {
        locationListeners.add(locationListener);
    }

    public void removeLocationListener(LocationListener locationListener) {
        locationListeners.remove(locationListener);
    }

    public void setLocation(Location location) {
        lastLocation = location;
        // A copy, since a listener may stop listening from its callback (a game giving up).
        for (LocationListener listener: new ArrayList<>(locationListeners)) {
            listener.onLocationChanged(lastLocation);
        }
    }

    public void addModeListener(ModeListener modeListener) {
        modeListeners.add(modeListener);
    }

    public void removeModeListener(ModeListener modeListener) {
        modeListeners.remove(modeListener);
    }

    /**
     * Returns null until setLocation has been called.
     */
    public Location getLocation() {
        return lastLocation;
    }

    public interface ModeListener {
        void onModeChanged(int mode);
    }

    public interface LocationListener {
        void onLocationChanged(Location location);
    }
}
