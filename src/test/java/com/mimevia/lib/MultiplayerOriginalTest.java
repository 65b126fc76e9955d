/*
 * Tests the activity's room handler, reached as activity.omultiplayer, through the sign-in,
 * select-opponents and waiting-room screens that the test host records, while client.log lists the
 * calls made to the games client. select signs in, starts the selection screen, answers it with
 * the given invitees and returns the waiting-room screen that the created room starts. Score
 * messages are fed straight to onRealTimeMessageReceived, and the tests inspect the handler's
 * fields directly.
 */
package com.mimevia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.mimevia.junkjack.JunkJack;

import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerOriginalTest {
    private JunkJack activity;
    private MultiplayerOriginal rooms;
    private GoogleApiClient client;

    @Before
    public void start() {
        activity = Host.start().get();
        rooms = activity.omultiplayer;
        client = activity.apiClient().client();
    }

    private void signin() {
        activity.achievements().signin();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean screenKeptOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /** Signed in, the select screen names the invitees; returns the waiting room that the created room starts. */
    private ShadowActivity.IntentForResult select(String... invitees) {
        signin();
        // Passes 1 and 3 for the player bounds and false for the last flag; true means the
        // selection screen was started.
        assertTrue(rooms.launchMultiplayerOpponentSelection(1, 3, false));
        Intent answer = new Intent().putStringArrayListExtra("players", new ArrayList<String>(List.of(invitees)));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        // Idling lets the room creation run, so its waiting-room screen is on record.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void receive(String sender, byte... data) {
        rooms.onRealTimeMessageReceived(new RealTimeMessage(sender, data));
    }

    @Test
    public void anInvitationInTheSigninHintJoinsItsRoom() {
        Bundle hint = new Bundle();
        hint.putParcelable("invitation", new Invitation("inv-1"));
        // An invitation in the connection hint makes sign-in join that invitation's room.
        client.hintNextConnect(hint);
        signin();
        // Sign-in registers for invitations first, then joins with the room id and the invitation
        // id.
        assertEquals(List.of("register invitations", "join " + client.room.getRoomId() + " inv-1"), client.log);
        assertTrue(screenKeptOn());
        // Joining keeps the screen on and sets mSecondsLeft to 20.
        assertEquals(20, rooms.mSecondsLeft);
    }

    @Test
    public void opponentSelectionLeadsThroughTheWaitingRoomToTheGame() {
        ShadowActivity.IntentForResult waiting = select("p2");
        // The waiting room uses request code 10002 and carries the room id.
        assertEquals(10002, waiting.requestCode);
        assertEquals(client.room.getRoomId(), waiting.intent.getStringExtra("room"));
        assertTrue(screenKeptOn());
        // Finishing the waiting room with RESULT_OK sets mMultiplayer.
        shadowOf(activity).receiveResult(waiting.intent, Activity.RESULT_OK, null);
        assertTrue(rooms.mMultiplayer);

        // A cancelled waiting room leaves the room and drops the keep-screen-on flag.
        shadowOf(activity).callOnActivityResult(10002, Activity.RESULT_CANCELED, null);
        assertEquals("leave " + client.room.getRoomId(), client.log.get(client.log.size() - 1));
        assertFalse(screenKeptOn());
    }

    @Test
    public void scoreMessagesKeepEachParticipantsBest() {
        // 'U' followed by a score keeps the higher value, so p2's 5 then 3 stays 5.
        receive("p2", (byte) 'U', (byte) 5);
        receive("p2", (byte) 'U', (byte) 3);
        // 'F' records the score and marks the sender finished.
        receive("p3", (byte) 'F', (byte) 7);
        // An unknown type 'X' and a 'U' with no score byte are both ignored, so p2 ends with 5,
        // not 9.
        receive("p2", (byte) 'X', (byte) 9);
        receive("p2", (byte) 'U');
        assertEquals(Map.of("p2", 5, "p3", 7), rooms.mParticipantScore);
        assertEquals(Set.of("p3"), rooms.mFinishedParticipants);
    }

    @Test
    public void broadcastScoreReachesTheOtherParticipantsOnlyInAGame() {
        ShadowActivity.IntentForResult waiting = select("p2", "p3");
        rooms.mScore = 9;
        // Sent before the waiting room is answered, this reaches nobody.
        rooms.broadcastScore(true);
        shadowOf(activity).receiveResult(waiting.intent, Activity.RESULT_OK, null);
        client.log.clear();
        // true sends reliably with type 'F' (70) and false unreliably with type 'U' (85), each to
        // p2 and p3 with the score 9.
        rooms.broadcastScore(true);
        rooms.broadcastScore(false);
        String id = client.room.getRoomId();
        assertEquals(List.of("reliable " + id + " p2 [70, 9]", "reliable " + id + " p3 [70, 9]",
                "unreliable " + id + " p2 [85, 9]", "unreliable " + id + " p3 [85, 9]"), client.log);
    }

    @Test
    public void disconnectionFromTheRoomCancelsTheGame() {
        select("p2");
        // Losing the room shows the cancellation alert and clears the room id.
        client.room.config.status.onDisconnectedFromRoom(client.room);
        assertEquals("Game has been cancelled", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(rooms.mRoomId);
    }
}
