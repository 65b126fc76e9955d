package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

/** Stand-in for Play Games services' entry points. */
public final class Games {
    public static final Scope b = new Scope();
    public static final Api c = new Api();
    public static final Achievements g = new Achievements();
    public static final RealTimeMultiplayer m = new RealTimeMultiplayer();
}
