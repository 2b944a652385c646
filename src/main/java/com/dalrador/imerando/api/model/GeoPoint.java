/*
 * Holds one coordinate pair as public mutable fields that Gson fills or writes under the latitude
 * and longitude keys.
 */
package com.dalrador.imerando.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A latitude and longitude pair, sent and read under the same JSON keys.
 */
public class GeoPoint {
    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
