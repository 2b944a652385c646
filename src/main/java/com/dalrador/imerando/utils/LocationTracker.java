package com.dalrador.imerando.utils;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the last location and the search radius. Every change is pushed synchronously to the
 * listeners, in registration order.
 */
public class LocationTracker {

    private Location lastLocation;
    /**
     * Stays 1 until setSearchRadius is called.
     */
    private int searchRadius = 1;
    private List<RadiusListener> radiusListeners;
    private List<LocationListener> locationListeners;

    public LocationTracker() {
        radiusListeners = new ArrayList<>();
        locationListeners = new ArrayList<>();
    }

    /**
     * Listeners are notified even when the radius is unchanged.
     */
    public void setSearchRadius(int radius) {
        this.searchRadius = radius;
        // Listeners must not add or remove listeners inside the callback, or the ArrayList
        // iteration throws ConcurrentModificationException.
        for (RadiusListener listener: radiusListeners) {
            listener.onRadiusChanged(searchRadius);
        }
    }

    public int getSearchRadius() {
        return searchRadius;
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

    public void addRadiusListener(RadiusListener radiusListener) {
        radiusListeners.add(radiusListener);
    }

    public void removeRadiusListener(RadiusListener radiusListener) {
        radiusListeners.remove(radiusListener);
    }

    /**
     * Returns null until setLocation has been called.
     */
    public Location getLocation() {
        return lastLocation;
    }

    public interface RadiusListener {
        void onRadiusChanged(int radius);
    }

    public interface LocationListener {
        void onLocationChanged(Location location);
    }
}
