package com.google.android.gms.games.multiplayer;

/** Stand-in for a room's participant: its id and its status. */
public class Participant {
    public static final int STATUS_JOINED = 2;

    private final String id;
    private final int status;

    public Participant(String id, int status) {
        this.id = id;
        this.status = status;
    }

    public String getParticipantId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
