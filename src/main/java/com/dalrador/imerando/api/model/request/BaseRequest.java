/*
 * Common request base; each subclass inherits the location field sent as JSON.
 */
package com.dalrador.imerando.api.model.request;

import com.google.gson.annotations.SerializedName;
import com.dalrador.imerando.api.model.GeoPoint;

public class BaseRequest {
    @SerializedName("location")
    public GeoPoint location;
}
