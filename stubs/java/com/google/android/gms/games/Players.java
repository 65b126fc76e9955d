package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Play Games services' players: the signed-in player is the local one. */
public class Players {
    public static final String LOCAL = "me";

    /** The current player's id. */
    public String getCurrentPlayerId(GoogleApiClient client) {
        return LOCAL;
    }
}
