/*
 * Describes the client for JSON requests: every new instance sets os to a fixed label and version
 * to the device's Android release.
 */
package com.dalrador.imerando.api.model;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("os")
    public String os;
    @SerializedName("version")
    public String version;

    public DeviceInfo() {
        this.os = "Android OS";
        this.version = Build.VERSION.RELEASE; // get android system version
    }
}
