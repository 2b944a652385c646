/*
 * Wraps a ProfileRequest under payload and, unlike BaseResponse subclasses, has no success flag.
 */
package com.dalrador.imerando.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.dalrador.imerando.api.model.request.ProfileRequest;

public class Envelope {
    @SerializedName("payload")
    public ProfileRequest payload;
}
