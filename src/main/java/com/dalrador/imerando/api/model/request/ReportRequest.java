/*
 * Report about the user named by fbId, with a free-text reason and the inherited location.
 */
package com.dalrador.imerando.api.model.request;

import com.google.gson.annotations.SerializedName;

public class ReportRequest extends BaseRequest {
    @SerializedName("fbId")
    public String fbId;
    @SerializedName("reason")
    public String reason;
}
