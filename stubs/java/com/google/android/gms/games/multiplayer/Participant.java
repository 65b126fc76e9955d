package com.google.android.gms.games.multiplayer;

/** Stand-in for a room's participant: i() its id, b() its status (2 is joined). */
public class Participant {
    public static final int JOINED = 2;

    private final String id;
    private final int status;

    public Participant(String id, int status) {
        this.id = id;
        this.status = status;
    }

    public String i() {
        return id;
    }

    public int b() {
        return status;
    }
}
