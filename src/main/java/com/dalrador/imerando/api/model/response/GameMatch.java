/*
 * Pairs a GameInfo with the other player's location, read as otherPlayer.location; it has no
 * success flag.
 */
package com.dalrador.imerando.api.model.response;

import com.google.gson.annotations.SerializedName;
import com.dalrador.imerando.api.model.GameInfo;
import com.dalrador.imerando.api.model.LocationPayload;

public class GameMatch {
    @SerializedName("game")
    public GameInfo game;

    @SerializedName("otherPlayer")
    public LocationPayload otherPlayer;
}
