/*
 * Success flag plus the current GameInfo and an integer timer value.
 */
package com.dalrador.imerando.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.dalrador.imerando.api.model.GameInfo;

public class GameResponse extends BaseResponse {
    @SerializedName("game")
    public GameInfo game;

    @SerializedName("timer")
    public int timer;
}
