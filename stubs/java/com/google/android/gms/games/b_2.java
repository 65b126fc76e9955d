package com.google.android.gms.games;

import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

/** Stand-in for Play Games services' other entry points, under their obfuscated name. */
public final class b_2 {
    public static final Invitations k = new Invitations();
    public static final RealTimeMultiplayer m = Games.m;
    public static final Players o = new Players();
}
