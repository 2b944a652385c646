/*
 * JSON body with just a location, kept separate from the BaseRequest hierarchy.
 */
package com.dalrador.imerando.api.model.request;

import com.google.gson.annotations.SerializedName;
import com.dalrador.imerando.api.model.GeoPoint;

public class LocationBody {
    @SerializedName("location")
    public GeoPoint location;
}
