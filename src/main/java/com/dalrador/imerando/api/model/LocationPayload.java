/*
 * Wraps a single GeoPoint under the JSON key location.
 */
package com.dalrador.imerando.api.model;

import com.google.gson.annotations.SerializedName;

public class LocationPayload {
    @SerializedName("location")
    public GeoPoint location;
}
