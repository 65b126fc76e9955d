package com.google.android.gms.games.multiplayer.realtime;

/** Stand-in for a real-time message: a() its sender's participant id, b() its data. */
public class RealTimeMessage {
    private final String sender;
    private final byte[] data;

    public RealTimeMessage(String sender, byte[] data) {
        this.sender = sender;
        this.data = data;
    }

    public String a() {
        return sender;
    }

    public byte[] b() {
        return data;
    }
}
