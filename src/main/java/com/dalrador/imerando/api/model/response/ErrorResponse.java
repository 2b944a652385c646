/*
 * Failure body: the success flag plus an error message string.
 */
package com.dalrador.imerando.api.model.response;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse extends BaseResponse {
    @SerializedName("error")
    public String error;
}
