/*
 * Login body with fbId, fbToken, deviceId, a DeviceInfo under the key userAgent, and the inherited
 * location; callers fill every field.
 */
package com.dalrador.imerando.api.model.request;

import com.google.gson.annotations.SerializedName;
import com.dalrador.imerando.api.model.DeviceInfo;

public class LoginRequest extends BaseRequest {
    @SerializedName("fbId")
    public String fbId;
    @SerializedName("fbToken")
    public String fbToken;
    @SerializedName("deviceId")
    public String deviceId;
    @SerializedName("userAgent")
    public DeviceInfo userAgent;
}
