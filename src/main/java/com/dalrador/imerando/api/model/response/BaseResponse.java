/*
 * Holds the server's success flag; typed responses extend it to add their data.
 */
package com.dalrador.imerando.api.model.response;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {
    @SerializedName("success")
    public boolean success;
}
