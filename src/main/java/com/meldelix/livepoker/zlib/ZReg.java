package com.meldelix.livepoker.zlib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registration figures of the EP GET_PLAYER_COUNT section: "count" is the number of players.
 */
public class ZReg {
    private long totalUsers;

    public ZReg(JSONObject playerCount) throws JSONException {
        totalUsers = Long.parseLong(playerCount.getString("count"));
    }

    public long getTotalUsers() {
        return totalUsers;
    }
}
