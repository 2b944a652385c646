/*
 * JSON filter for matching users by an age range and a sex value.
 */
package com.dalrador.imerando.api.model;

import com.google.gson.annotations.SerializedName;

public class FilterSettings {
    @SerializedName("minAge")
    public int minAge;
    @SerializedName("maxAge")
    public int maxAge;
    @SerializedName("sex")
    public String sex;
}
