package com.google.android.gms.games.multiplayer.realtime;

/** Stand-in: the real-time message listener under its plain name. */
public interface RealTimeMessageReceivedListener extends a {
}
