package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stand-in for Play Games services' real-time multiplayer (a game's server, not rebuilt). Rooms
 * connect at once with every participant joined; what is sent and left is kept in the client's
 * log. Incoming messages are the host's part: a run hands them to the room's message listener.
 */
public class RealTimeMultiplayer {
    public static final String SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";
    public static final String WAITING_ROOM = "com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM";

    public interface ReliableMessageSentCallback {
    }

    private int rooms;

    /** Reliable send. */
    public void sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] data, String roomId, String participantId) {
        client.log.add("reliable " + roomId + " " + participantId + " " + Arrays.toString(data));
    }

    /** Unreliable send. */
    public void sendUnreliableMessage(GoogleApiClient client, byte[] data, String roomId, String participantId) {
        client.log.add("unreliable " + roomId + " " + participantId + " " + Arrays.toString(data));
    }

    /** The select-opponents screen. */
    public Intent getSelectOpponentsIntent(GoogleApiClient client, int minOpponents, int maxOpponents, boolean automatch) {
        return new Intent(SELECT_OPPONENTS).putExtra("min_players", minOpponents).putExtra("max_players", maxOpponents).putExtra("automatch", automatch);
    }

    /** Creates a room. */
    public void create(GoogleApiClient client, RoomConfig config) {
        open(client, config, true);
    }

    /** Joins the room of the config's invitation. */
    public void join(GoogleApiClient client, RoomConfig config) {
        open(client, config, false);
    }

    /** Leaves a room. */
    public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
        client.log.add("leave " + roomId);
        new Handler(Looper.getMainLooper()).post(() -> listener.onLeftRoom(0, roomId));
    }

    /** The waiting-room screen. */
    public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minPlayers) {
        return new Intent(WAITING_ROOM).putExtra("room", room.getRoomId()).putExtra("min_players", minPlayers);
    }

    private void open(GoogleApiClient client, final RoomConfig config, final boolean created) {
        ArrayList<Participant> participants = new ArrayList<Participant>();
        participants.add(new Participant(Games.Players.getCurrentPlayerId(client), Participant.STATUS_JOINED));
        for (String invitee : config.invitees) {
            participants.add(new Participant(invitee, Participant.STATUS_JOINED));
        }
        final Room room = client.room = new Room("room-" + ++rooms, config, participants);
        client.log.add((created ? "create " : "join ") + room.getRoomId() + " " + (created ? config.invitees : config.invitation));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (created) {
                config.update.onRoomCreated(0, room);
            } else {
                config.update.onJoinedRoom(0, room);
            }
            config.status.onConnectedToRoom(room);
            config.status.onPeersConnected(room, new ArrayList<String>(config.invitees));
            config.update.onRoomConnected(0, room);
        });
    }
}
