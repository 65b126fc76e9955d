package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

/** Stand-in: RoomConfig under its obfuscated name, with its builder as d.a. */
public final class d {
    public static class a extends RoomConfig.Builder {
        a(h update) {
            super(update);
        }
    }

    public static a a(h update) {
        return new a(update);
    }

    public static Bundle a(int minOpponents, int maxOpponents, long exclusiveMask) {
        return RoomConfig.a(minOpponents, maxOpponents, exclusiveMask);
    }
}
