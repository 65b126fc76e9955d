/*
 * Drives Google Play Games real-time multiplayer for a PixActivity: it opens the player picker,
 * the invitation inbox and the waiting room for activity results, creates or joins a room, tracks
 * the room's participants and scores, and sends or receives two-byte score messages. The
 * constructor hooks a sign-in callback on the activity's ApiClient that registers this object for
 * invitations and joins any invitation carried in the sign-in bundle. Results come back through
 * onActivityResult, keyed by request code. Room callbacks fill mRoomId, mMyId and mParticipants,
 * and broadcastScore needs all three. The screen-switch methods here have empty bodies, so the
 * flow changes only state and service calls.
 */
package com.mimevia.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.mimevia.lib.callbacks.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiplayerOriginal implements OnInvitationReceivedListener, RealTimeMessageReceivedListener, RoomStatusUpdateListener, RoomUpdateListener
{
    /**
     * Seconds loaded into mSecondsLeft by resetGameVars at the start of each created or joined
     * game.
     */
    final static int GAME_DURATION = 20;

    /**
     * Request codes passed to startActivityForResult. PixActivity offers each result to several
     * handlers in turn and the first to claim it wins, so these values must not clash with codes
     * used by Shop, Multiplayer or ApiClient.
     */
    private static final int RC_INVITATION_INBOX = 10001;
    private static final int RC_WAITING_ROOM     = 10002;
    private static final int RC_SELECT_PLAYERS   = 50000;
    private static final String TAG              = "Multiplayer";

    private final PixActivity activity;
    private final ApiClient client;

    /**
     * Room id, set by onRoomCreated for rooms this device creates and by onConnectedToRoom for
     * joined ones, and cleared on leave or disconnect. leaveRoom takes null to mean there is no
     * room to leave.
     */
    String mRoomId = null;
    boolean mMultiplayer = false;
    ArrayList<Participant> mParticipants = null;
    /**
     * This device's participant id in the room, looked up in onConnectedToRoom; broadcastScore
     * skips the participant with this id.
     */
    String mMyId = null;
    String mIncomingInvitationId = null;
    /**
     * Shared two-byte outgoing message: byte 0 is the type letter and byte 1 is the score. It is
     * overwritten on each broadcast.
     */
    private final byte[] mMsgBuf = new byte[2];
    int mSecondsLeft = -1;
    int mScore = 0;
    /**
     * Highest score seen per sender participant id, and the set of ids that sent a final score;
     * resetGameVars empties both.
     */
    Map<String, Integer> mParticipantScore = new HashMap<String, Integer>();
    Set<String> mFinishedParticipants = new HashSet<String>();
    int mCurScreen = -1;

    MultiplayerOriginal(PixActivity activity)
    {
        this.activity = activity;
        this.client = activity.apiClient();
        // Runs after each sign-in attempt. On success it registers for invitations and, if the
        // sign-in bundle carries an invitation with an id, joins that room directly without going
        // through the inbox.
        this.client.registerSigninCallback(new Callback<Boolean, Bundle>() {
            public void callback(Boolean success, Bundle bundle) {
                if(success) {
                    Games.Invitations.registerInvitationListener(client.client(), MultiplayerOriginal.this);
                    if(bundle != null) {
                        Invitation invitation = bundle.getParcelable("invitation");
                        if(invitation != null) {
                            if(invitation.getInvitationId() != null) {
                                acceptInviteToRoom(invitation.getInvitationId());
                            }
                        }
                    }
                }
            }
        });
    }

    private void handleInvitationInboxResult(int response, Intent data)
    {
        // Any result other than RESULT_OK, including cancel, returns to the main screen without
        // joining.
        if (response != Activity.RESULT_OK) {
            switchToMainScreen();
        } else {
            // The inbox returns the chosen invitation as the "invitation" parcelable extra, and
            // its id is enough to join the room.
            Invitation inv = data.getExtras().getParcelable("invitation");
            acceptInviteToRoom(inv.getInvitationId());
        }
    }

    private void handleSelectPlayersResult(int response, Intent data)
    {
        if (response != Activity.RESULT_OK) {
            switchToMainScreen();
        } else {
            // Player ids picked in the selection screen, sent as named invitees.
            final ArrayList<String> invitees = data.getStringArrayListExtra("players");
            new StringBuilder("Invitee count: ").append(invitees.size());

            Bundle autoMatchCriteria = null;
            int minAutoMatchPlayers = data.getIntExtra("min_automatch_players", 0);
            int maxAutoMatchPlayers = data.getIntExtra("max_automatch_players", 0);

            // Auto-match criteria are added only when the picker asked for auto-matched slots. For
            // example, min 1 and max 1 adds one random opponent, while with both at 0 the room
            // holds only the named invitees. The 0L bit mask puts no role limit on matching.
            if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
                autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                        minAutoMatchPlayers, maxAutoMatchPlayers, 0L);
                new StringBuilder("Automatch criteria: ").append(autoMatchCriteria);
            }

            // This object is passed as the room update listener as well as the message and status
            // listener, so onRoomCreated, onJoinedRoom, onLeftRoom and onRoomConnected arrive
            // here.
            RoomConfig.Builder builder = RoomConfig.builder(this);
            builder.addPlayersToInvite(invitees);
            builder.setMessageReceivedListener(this);
            builder.setRoomStatusUpdateListener(this);
            if(autoMatchCriteria != null) {
                builder.setAutoMatchCriteria(autoMatchCriteria);
            }

            // Game state is reset before the room is requested, so scores from a prior game cannot
            // mix with messages from the new room.
            showWaitScreen();
            keepScreenOn();
            resetGameVars();
            Games.RealTimeMultiplayer.create(client.client(), builder.build());
        }
    }

    /**
     * Maps the waiting room's result: RESULT_OK starts a multiplayer game, and 10005 and
     * RESULT_CANCELED both leave the room. Any other code is ignored and the room stays open.
     */
    private void onWaitingRoomCallback(int response)
    {
        if (response == Activity.RESULT_OK) {
            startGame(true);
        } else if (response == 10005) {
            leaveRoom();
        } else if (response == Activity.RESULT_CANCELED) {
            leaveRoom();
        }
    }

    /**
     * Returns true only for the three request codes above, which stops PixActivity from offering
     * the result to later handlers. Any other code returns false without touching the result.
     */
    public boolean onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        switch(requestCode)
        {
            case RC_INVITATION_INBOX:
                handleInvitationInboxResult(responseCode, intent); break;
            case RC_WAITING_ROOM:
                onWaitingRoomCallback(responseCode); break;
            case RC_SELECT_PLAYERS:
                handleSelectPlayersResult(responseCode, intent); break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Returns false without opening anything when the player is not signed in, so callers can ask
     * for sign-in first.
     */
    private boolean openInvitationInbox()
    {
        if (client.isSignedIn()) {
            Intent intent = Games.Invitations
                    .getInvitationInboxIntent(client.client());
            activity.startActivityForResult(intent, RC_INVITATION_INBOX);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a cancelled dialog, lets the screen sleep again and returns to the main screen. Used
     * for any non-zero status in the room callbacks and on disconnect.
     */
    private void showGameError()
    {
        ApiClient.makeSimpleDialog(activity, "Game has been cancelled").show();
        stopKeepingScreenOn();
        switchToMainScreen();
    }

    void stopKeepingScreenOn()
    {
        activity.enableStandby();
    }

    void keepScreenOn()
    {
        activity.disableStandby();
    }

    /**
     * Pads a score to at least three digits and clamps negatives to 0: -3 gives "000", 7 gives
     * "007", 42 gives "042", and 1234 stays "1234".
     */
    String formatScore(int score)
    {
        if (score < 0) {
            score = 0;
        }
        String s = String.valueOf(score);
        return s.length() != 1 ? s.length() != 2 ? s : "0" + s : "00" + s;
    }

    /**
     * Auto-match between minOpponents and maxOpponents opponents with no named invitees. Unlike
     * the other join paths, game state is not reset and no wait screen is shown.
     */
    private boolean startQuickGame(int minOpponents, int maxOpponents)
    {
        if (!client.isSignedIn()) {
            return false;
        } else {
            Bundle bundle = RoomConfig
                    .createAutoMatchCriteria(minOpponents, maxOpponents, 0L);
            RoomConfig.Builder builder = RoomConfig.builder(this);
            builder.setMessageReceivedListener(this);
            builder.setRoomStatusUpdateListener(this);
            builder.setAutoMatchCriteria(bundle);
            Games.RealTimeMultiplayer.create(client.client(), builder.build());
            return true;
        }
    }

    public boolean launchMultiplayerOpponentSelection(int minOpponents, int maxOpponents, boolean exclusiveOpponents)
    {
        if (!client.isSignedIn()) {
            return false;
        }
        else {
            Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(client.client(), minOpponents, maxOpponents, exclusiveOpponents);
            activity.startActivityForResult(intent, RC_SELECT_PLAYERS);
            return true;
        }
    }

    private void showWaitScreen()
    {}

    public void onClick(View view)
    {}

    /**
     * Sets up a new game: GAME_DURATION seconds left, own score 0, and no scores or finished
     * players from others.
     */
    void resetGameVars()
    {
        mSecondsLeft = GAME_DURATION;
        mScore = 0;
        mParticipantScore.clear();
        mFinishedParticipants.clear();
    }

    public void onJoinedRoom(int statusCode, Room room)
    {
        new StringBuilder("onJoinedRoom(").append(statusCode).append(", ").append(room).append(")");
        // Status 0 is success and any other status cancels the game. On success the waiting room
        // opens; mRoomId is not set here but in onConnectedToRoom.
        if (statusCode != 0) {
            showGameError();
            return;
        } else {
            showWaitingRoom(room);
            return;
        }
    }

    public void onLeftRoom(int statusCode, String roomId)
    {
        switchToMainScreen();
    }

    public void onRoomConnected(int statusCode, Room room)
    {
        (new StringBuilder("onRoomConnected(")).append(statusCode).append(", ").append(room).append(")");
        if (statusCode != 0) {
            showGameError();
            return;
        } else {
            updateRoom(room);
            return;
        }
    }

    /**
     * Refreshes the cached participant list from a room update; a null room keeps the previous
     * list.
     */
    void updateRoom(Room room)
    {
        if (room != null) {
            mParticipants = room.getParticipants();
        }
    }

    public void onRoomCreated(int statusCode, Room room)
    {
        new StringBuilder("onRoomCreated(").append(statusCode).append(", ").append(room).append(")");
        if (statusCode != 0) {
            showGameError();
            return;
        } else {
            // Only the creator's path stores the room id this early, so leaveRoom can leave before
            // the connection completes.
            mRoomId = room.getRoomId();
            showWaitingRoom(room);
            return;
        }
    }

    public void onConnectedToRoom(Room room)
    {
        mParticipants = room.getParticipants();
        // The current player's game-wide id is mapped to this room's participant id, which is the
        // id that messages and mParticipants use.
        mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(client.client()));
        // Keeps an id already stored by onRoomCreated, and fills it in for rooms joined from an
        // invitation.
        if (mRoomId == null) {
            mRoomId = room.getRoomId();
        }
        new StringBuilder("Room ID: ").append(mRoomId);
        new StringBuilder("My ID ").append(mMyId);
    }

    public void onDisconnectedFromRoom(Room room)
    {
        // Cleared first, so a later leaveRoom switches to the main screen instead of asking to
        // leave a room that is gone.
        mRoomId = null;
        showGameError();
    }

    public void onPeersConnected(Room room, List<String> participantIds) { updateRoom(room); }

    public void onPeersDisconnected(Room room, List<String> participantIds) { updateRoom(room); }

    public void onP2PConnected(String participantId) {}

    public void onP2PDisconnected(String participantId) {}

    void switchToMainScreen()
    {}

    /**
     * Only records the mode; broadcastScore sends nothing unless this was called with true.
     */
    void startGame(boolean multiplayer)
    {
        mMultiplayer = multiplayer;
    }

    public void onRoomConnecting(Room room)
    {
        updateRoom(room);
    }

    public void onRoomAutoMatching(Room room)
    {
        updateRoom(room);
    }

    public void onPeerInvitedToRoom(Room room, List<String> participantIds)
    {
        updateRoom(room);
    }

    public void onPeerDeclined(Room room, List<String> participantIds)
    {
        updateRoom(room);
    }

    public void onPeerJoined(Room room, List<String> participantIds)
    {
        updateRoom(room);
    }

    public void onPeerLeft(Room room, List<String> participantIds)
    {
        updateRoom(room);
    }

    /**
     * Sends mScore to every joined participant except this device, using mParticipants, mMyId and
     * mRoomId filled by the room callbacks.
     */
    void broadcastScore(boolean finalScore)
    {
        if (!mMultiplayer)
            return; 		// playing single-player mode

        mMsgBuf[0] = (byte)(finalScore ? 'F' : 'U');  // (F)INAL or (U)NRELIABLE
        // The cast keeps the low eight bits of mScore, and the receiver reads them as a signed
        // byte, so only scores from 0 to 127 arrive unchanged; 200 would arrive as -56.
        mMsgBuf[1] = (byte)mScore;

        // send to every other participant in the current Room
        for (Participant p : mParticipants) {
            if (p.getParticipantId().equals(mMyId)) {
                continue;
            }
            if (p.getStatus() != Participant.STATUS_JOINED) {
                // only joined participants get the score
                continue;
            }
            if (finalScore) {
                // final score is sent as a reliable message
                Games.RealTimeMultiplayer.sendReliableMessage(client.client(), null, mMsgBuf,
                        mRoomId, p.getParticipantId());
            } else {
                // interim score is sent as an unreliable message
                Games.RealTimeMultiplayer.sendUnreliableMessage(client.client(), mMsgBuf, mRoomId,
                        p.getParticipantId());
            }
        }
    }

    /**
     * Accepts only messages of at least two bytes whose first byte is 'F' or 'U'; all other
     * messages are dropped without changing state.
     */
    public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage)
    {
        byte data[] = realTimeMessage.getMessageData();
        String sender = realTimeMessage.getSenderParticipantId();
        if (data == null || data.length < 2) {
            return;
        }
        new StringBuilder("Message received: ").append((char)data[0]).append("/").append(data[1]);
        if (data[0] == 'F' || data[0] == 'U')
        {
            // A sender with no entry counts as 0, so a first score of 0 or less is not stored.
            int stored = mParticipantScore.containsKey(sender) ? mParticipantScore.get(sender) : 0;
            int score = data[1];
            // Scores only move up for each sender: with 5 stored, an unreliable 3 arriving late
            // leaves 5 in place.
            if (score > stored) {
                mParticipantScore.put(sender, score);
            }
            // A final message marks the sender as finished even when its score did not raise the
            // stored one.
            if (data[0] == 'F') {
                mFinishedParticipants.add(sender);
            }
        }
    }

    /**
     * Joins a room by invitation id with the same setup as creating a room from the picker:
     * listeners are set, the screen is kept on and game state is reset before the join request.
     */
    void acceptInviteToRoom(String invitationId)
    {
        RoomConfig.Builder config = RoomConfig.builder(this);
        config.setInvitationIdToAccept(invitationId).setMessageReceivedListener(this).setRoomStatusUpdateListener(this);
        showWaitScreen();
        keepScreenOn();
        resetGameVars();
        Games.RealTimeMultiplayer.join(client.client(), config.build());
    }

    public void onInvitationReceived(Invitation invitation)
    {}

    /**
     * Clears the pending invitation and redraws the current screen only when the removed
     * invitation is the one being tracked.
     */
    public void onInvitationRemoved(String invitationId)
    {
        if (mIncomingInvitationId != null && mIncomingInvitationId.equals(invitationId)) {
            mIncomingInvitationId=null;
            switchToScreen(mCurScreen);
        }
    }

    void switchToScreen(int screenId)
    {
    }

    // Leave the room.
    void leaveRoom()
    {
        mSecondsLeft = 0;
        stopKeepingScreenOn();
        // With a room id, the service leaves the room and onLeftRoom later switches to the main
        // screen. Without one there is nothing to wait for, so it switches at once.
        if (mRoomId != null) {
            Games.RealTimeMultiplayer.leave(
                    client.client(), this, mRoomId);
            mRoomId = null;
            showWaitScreen();
        } else {
            switchToMainScreen();
        }
    }

    /**
     * Opens the service's waiting room; its result returns under RC_WAITING_ROOM to
     * onWaitingRoomCallback.
     */
    void showWaitingRoom(Room room)
    {
        // Integer.MAX_VALUE: wait for every player before starting
        final int MIN_PLAYERS = Integer.MAX_VALUE;
        Intent intent = Games.RealTimeMultiplayer.getWaitingRoomIntent(client.client(), room, MIN_PLAYERS);

        // show waiting room UI
        activity.startActivityForResult(intent, RC_WAITING_ROOM);
    }
}
