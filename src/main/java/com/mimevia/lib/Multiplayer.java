/*
 * Runs real-time multiplayer over Play Games rooms for native networking code.
 * launchOpponentSelectionView opens the opponent picker. Its result, routed through
 * onActivityResult, builds a room config and creates the room, after which RoomListener keeps the
 * current room and the player list as peers connect and drop. Each player has a stable slot index
 * in players, which the native side sees as ident. Incoming messages go to packetReceived with the
 * sender's index, and the send methods turn indexes back into participant ids for reliable
 * messages. Every send needs a room to have been reported first.
 */
package com.mimevia.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class Multiplayer implements RealTimeMessageReceivedListener {

    /**
     * A connected peer: ident is its participant id and index is its slot in players. available is
     * cleared when the peer leaves or disconnects, and set again if it reconnects.
     */
    class Player {
        public final String ident;
        public boolean available;
        public int index;

        public Player(final String ident) {
            this.ident = ident;
            available = true;
        }
    }

    /**
     * Keeps the room it is handed when the room is created, joined or connected. Connected peers
     * are players; peers that disconnect or leave are not available.
     */
    class RoomListener implements RoomStatusUpdateListener, RoomUpdateListener {
        /**
         * Peers that are not in the list are skipped.
         */
        private void unavailable(List<String> peers) {
            for (String peer : peers) {
                Player player = findPlayer(peer);
                if (player != null) {
                    player.available = false;
                }
            }
        }

        @Override
        public void onConnectedToRoom(Room room) {
        }

        @Override
        public void onDisconnectedFromRoom(Room room) {
        }

        @Override
        public void onJoinedRoom(int statusCode, Room room) {
            Multiplayer.this.room = room;
        }

        @Override
        public void onLeftRoom(int statusCode, String roomId) {
        }

        @Override
        public void onP2PConnected(String playerIdent) {
        }

        @Override
        public void onP2PDisconnected(String playerIdent) {
        }

        @Override
        public void onPeerDeclined(Room room, List<String> peers) {
        }

        @Override
        public void onPeerInvitedToRoom(Room room, List<String> peers) {
        }

        @Override
        public void onPeerJoined(Room room, List<String> peers) {
        }

        @Override
        public void onPeerLeft(Room room, List<String> peers) {
            unavailable(peers);
        }

        @Override
        public void onPeersConnected(Room room, List<String> peers) {
            // A peer seen for the first time gets a new slot. A known one, even after leaving, is
            // marked available again and keeps its index.
            for (String peer : peers) {
                Player player = findPlayer(peer);
                if (player == null) {
                    addPlayer(new Player(peer));
                } else {
                    player.available = true;
                }
            }
        }

        @Override
        public void onPeersDisconnected(Room room, List<String> peers) {
            unavailable(peers);
        }

        @Override
        public void onRoomAutoMatching(Room room) {
        }

        @Override
        public void onRoomConnected(int status, Room room) {
            Multiplayer.this.room = room;
        }

        @Override
        public void onRoomConnecting(Room room) {
        }

        @Override
        public void onRoomCreated(int status, Room room) {
            Multiplayer.this.room = room;
        }

    }



    public Multiplayer(PixActivity activity) {
        this.activity = activity;
        this.client = activity.apiClient();
        this.server = null;
        this.roomListener = new RoomListener();
    }

    /* ==================
     *  Private methods
     * ==================
     */

    private byte[] composePacket(List<byte[]> packet) {
        // The reverse of splitLongPacket. Byte 0 of the header is the type and bytes 1 to 4 are
        // the little-endian total size, which sizes the buffer. The data chunks from index 1 on
        // are copied back to back; for a 3000-byte packet, chunks of 1400, 1400 and 200 bytes land
        // at offsets 0, 1400 and 2800.
        ByteBuffer hdrBuf = ByteBuffer.wrap(packet.get(0));
        hdrBuf.order(ByteOrder.LITTLE_ENDIAN);
        int totalSize = hdrBuf.getInt(1);
        byte[] fullPacket = new byte[totalSize];
        int nChunks = packet.size();
        int offset = 0;
        for (int k = 1; k < nChunks; k++) {
            byte[] chunk = packet.get(k);
            System.arraycopy(chunk, 0, fullPacket, offset, chunk.length);
            offset += chunk.length;
        }
        return fullPacket;
    }

    private Player findPlayer(int ident) {
        // Index lookup: returns slot ident, or null past the end or for a released slot.
        if (ident < players.size()) {
            return players.get(ident);
        }
        return null;
    }

    private Player findPlayer(String ident) {
        // Linear search by participant id, skipping released slots.
        for (int k = 0; k < players.size(); k++) {
            Player p = players.get(k);
            if (p != null && p.ident.equals(ident)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Cuts a packet into a 5-byte header followed by chunks of at most MTU bytes. For 3000 bytes
     * with an MTU of 1400, that gives the header plus chunks of 1400, 1400 and 200 bytes, four
     * arrays in all.
     */
    private List<byte[]> splitLongPacket(byte[] packet) {
        final ByteBuffer hdrBuf = ByteBuffer.allocate(5);
        hdrBuf.order(ByteOrder.LITTLE_ENDIAN);
        hdrBuf.put(TYPE_MULTI_PART);
        hdrBuf.putInt(packet.length);
        // The header holds the packet type and the total size of the packet.
        List<byte[]> segments = new ArrayList<byte[]>(packet.length/MTU + 1);
        // First segment is always the header
        segments.add(hdrBuf.array());
        int bytesSent = 0;
        while (bytesSent < packet.length) {
            int segmentSize = Math.min(MTU, packet.length - bytesSent);
            byte[] segment = new byte[segmentSize];
            System.arraycopy(packet, bytesSent, segment, 0, segmentSize);
            segments.add(segment);
            bytesSent += segment.length;
        }
        return segments;
    }



    /* ==================
     *  Native Methods
     * ==================
     */

    native void destroyNet();
    native void packetReceived(int ident, byte[] packet);



    /* ==================
     *  Public methods
     * ==================
     */

    public void addPlayer(Player player) {
        // The first released slot is reused so the indexes of other players stay the same, and the
        // player is appended only when no slot is free. For example, with slots [A, null, C] a new
        // player D takes index 1.
        final int nPlayers = players.size();
        for (int k = 0; k < nPlayers; k++) {
            Player slot = players.get(k);
            if (slot == null) {
                players.set(k, player);
                player.index = k;
                return;
            }
        }
        players.add(player);
        player.index = players.size() - 1;
    }

    void disconnect() {
        // room must have been reported by RoomListener; leave events go back to roomListener.
        Games.RealTimeMultiplayer.leave(client.client(), roomListener, room.getRoomId());
    }

    /**
     * The slot is emptied rather than removed, so the indexes of later players don't shift.
     */
    void releaseClient(final int clientIndex) {
        final int numberOfPlayers = players.size();
        for (int index = 0; index < numberOfPlayers; index++) {
            Player player = players.get(index);
            if (player != null) {
                if (player.index == clientIndex) {
                    players.set(index, null);
                }
            }

        }
    }



    /* ===================================
     *  G-* interface implementations
     * ===================================
     */

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage message) {
        // Messages from senders not in players are dropped.
        Player player = findPlayer(message.getSenderParticipantId());
        if (player != null) {
            byte[] packet = message.getMessageData();
            packetReceived(player.index, packet);
        }
    }

    void sendDataNotTo(final int ident, final byte[] packet) {
        for (Player player : players) {
            // Sends to every available player except the one at index ident; released slots are
            // skipped.
            if (player != null && player.available && player.index != ident) {
                // room is the one RoomListener was last handed.
                Games.RealTimeMultiplayer.sendReliableMessage(this.client.client(), null, packet, room.getRoomId(), player.ident);
            }
        }
    }

    void sendDataTo(final int ident, final byte[] packet) {
        // An unknown index, a released slot or an unavailable player means nothing is sent.
        Player player = findPlayer(ident);
        if (player != null && player.available) {
            Games.RealTimeMultiplayer.sendReliableMessage(this.client.client(), null, packet, room.getRoomId(), player.ident);
        }
    }

    void sendDataToAll(final byte[] packet) {
        for (Player player : players) {
            if (player != null && player.available) {
                Games.RealTimeMultiplayer.sendReliableMessage(this.client.client(), null, packet, room.getRoomId(), player.ident);
            }
        }
    }

    void sendDataToServer(final byte[] packet) {
        // Without a server player, nothing is sent.
        if (this.server != null) {
            Games.RealTimeMultiplayer.sendReliableMessage(this.client.client(), null, packet, room.getRoomId(), this.server.ident);
        }
    }

    /**
     * Forgets the server, the room and every player slot, so indexes restart from 0 for the next
     * players added.
     */
    void initialize() {
        this.server = null;
        this.room = null;
        this.players.clear();
    }

    public boolean launchOpponentSelectionView(boolean includeAutomatch, boolean exclusiveBitMask) {
        boolean success = false;
        if (client.isSignedIn()) {
            // Opponent selection always asks for at least 1 opponent; with automatch the maximum
            // is 1, otherwise 3.
            int maxOpponentCount = includeAutomatch ? 1 : 3;
            Intent selectOpponentsIntent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(client.client(), 1, maxOpponentCount, includeAutomatch);
            activity.startActivityForResult(selectOpponentsIntent, RC_SELECT_PLAYERS);
            success = true;
        }
        return success;
    }

    public boolean onActivityResult(int request, int response, Intent data) {
        boolean handled = true;
        // Only RC_SELECT_PLAYERS is acted on. The invitation inbox and waiting room codes are
        // reported as handled without doing anything, and any other code returns false so other
        // handlers can take it.
        switch (request) {
            case RC_SELECT_PLAYERS:
                onOpponentSelectionViewResult(response, data);
                break;
            case RC_INVITATION_INBOX:
                break;
            case RC_WAITING_ROOM:
                break;
            default:
                handled = false;
        }
        return handled;
    }

    public void onOpponentSelectionViewResult(int response, Intent data) {
        // Any non-OK result, such as the user backing out, tears down the native network side and
        // creates no room.
        if (response != Activity.RESULT_OK) {
            new StringBuilder().append("Multiplayer::handleSelectPlayersResult(): cancelled (").append(response).append(")");
            this.destroyNet();
            return;
        }
        // players here

        ArrayList<String> invitees = data.getStringArrayListExtra("players");
        {
            StringBuilder sb = new StringBuilder();
            sb.append("  invitee count: ").append(invitees.size());
        }

        Bundle autoMatchCriteria = null;
        // Missing extras read as 0. Automatch criteria are set only when either bound is positive,
        // with 0 as the exclusive bit mask.
        int minAutoMatchPlayers = data.getIntExtra("min_automatch_players", 0);
        int maxAutoMatchPlayers = data.getIntExtra("max_automatch_players", 0);
        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            StringBuilder sb = new StringBuilder();
            sb.append(" automatch criteria: ").append(autoMatchCriteria);
        }

        // roomListener receives both room updates and status updates, and this object receives the
        // messages; the created room reaches RoomListener.onRoomCreated, which stores it.
        RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(this.roomListener);
        rtmConfigBuilder.addPlayersToInvite(invitees);
        rtmConfigBuilder.setMessageReceivedListener(this);
        rtmConfigBuilder.setRoomStatusUpdateListener(this.roomListener);

        if (autoMatchCriteria != null) {
            rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
        }
        RoomConfig roomConfig = rtmConfigBuilder.build();
        Games.RealTimeMultiplayer.create(client.client(), roomConfig);
    }



    /* ==================
     *  Private members
     * ==================
     */

    public final int MTU = 1400;

    /**
     * Request codes for the activities this class starts. They differ from ApiClient's RC_SIGN_IN,
     * so both onActivityResult handlers can be tried in turn.
     */
    private final int RC_SELECT_PLAYERS     = 41123;
    private final int RC_INVITATION_INBOX   = 41124;
    private final int RC_WAITING_ROOM       = 41125;
    /**
     * Marks the header of a split packet and is the first byte written by splitLongPacket.
     */
    private final byte TYPE_MULTI_PART      = (byte)0xFF;

    private static final String TAG = "JunkJack-MP";

    /**
     * Slots may hold null after releaseClient, and a player's position here always equals its
     * index.
     */
    private final List<Player> players = new ArrayList<Multiplayer.Player>();
    private final PixActivity activity;
    private ApiClient client;
    private Player server;
    private Room room;
    private final RoomListener roomListener;
}
