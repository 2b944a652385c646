/*
 * JSON view of one game: its id, status, an integer distance and a fractional time.
 */
package com.dalrador.imerando.api.model;

import com.google.gson.annotations.SerializedName;

public class GameInfo {
    @SerializedName("gameId")
    public String gameId;
    @SerializedName("distance")
    public int distance;
    @SerializedName("time")
    public double time;
    @SerializedName("status")
    public String status;
}
