/*
 * Holds a named map point as a latitude and longitude pair in plain mutable fields; the setters
 * store any double as given, with no range check.
 */
package com.dalrador.imerando.utils.location;

public class Place {

    private String name;
    private double latitude;
    private double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
