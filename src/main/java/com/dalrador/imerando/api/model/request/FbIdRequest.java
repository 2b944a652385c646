/*
 * Request naming one user by fbId, plus the inherited location.
 */
package com.dalrador.imerando.api.model.request;

import com.google.gson.annotations.SerializedName;

public class FbIdRequest extends BaseRequest {
    @SerializedName("fbId")
    public String fbId;
}
