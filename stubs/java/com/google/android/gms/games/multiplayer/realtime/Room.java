package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/** Stand-in for a real-time room. Participants' ids are their players' ids. */
public class Room {
    public final RoomConfig config;
    private final String id;
    private final ArrayList<Participant> participants;

    public Room(String id, RoomConfig config, ArrayList<Participant> participants) {
        this.id = id;
        this.config = config;
        this.participants = participants;
    }

    /** That player's participant id, or null when the player is not in the room. */
    public String getParticipantId(String playerId) {
        for (Participant participant : participants) {
            if (participant.getParticipantId().equals(playerId)) {
                return participant.getParticipantId();
            }
        }
        return null;
    }

    /** The room's id. */
    public String getRoomId() {
        return id;
    }

    public ArrayList<Participant> getParticipants() {
        return participants;
    }
}
