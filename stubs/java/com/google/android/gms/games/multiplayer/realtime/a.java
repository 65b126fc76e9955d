package com.google.android.gms.games.multiplayer.realtime;

/** Stand-in for Play Games services' real-time message listener. */
public interface a {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
