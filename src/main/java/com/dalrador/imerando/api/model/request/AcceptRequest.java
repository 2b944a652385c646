/*
 * Request carrying the caller's location plus a yes-or-no accept flag.
 */
package com.dalrador.imerando.api.model.request;

import com.google.gson.annotations.SerializedName;

public class AcceptRequest extends BaseRequest {
    @SerializedName("accept")
    public boolean accept;
}
