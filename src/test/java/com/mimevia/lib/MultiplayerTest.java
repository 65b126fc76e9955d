/*
 * Tests the activity's Multiplayer object: opponent selection, room creation, the routing of
 * incoming messages to player slots, and sends to players. room signs in, answers the selection
 * screen with invitees and returns the room the answer creates, with client.log cleared so each
 * test sees only its own calls. receive hands a one-byte message to the room's message listener as
 * if the given sender had sent it.
 */
package com.mimevia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.mimevia.junkjack.JunkJack;

import host.Engine;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
    private JunkJack activity;
    private Multiplayer multiplayer;
    private GoogleApiClient client;

    @Before
    public void start() {
        activity = Host.start().get();
        multiplayer = activity.multiplayer();
        client = activity.apiClient().client();
    }

    private void signin() {
        activity.achievements().signin();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the sign-in result, so Engine.log holds only what the test causes.
        Engine.log.clear();
    }

    private static Intent invitees(String... ids) {
        return new Intent().putStringArrayListExtra("players", new ArrayList<String>(List.of(ids)));
    }

    /** Signed in, the select-opponents screen answers; the room the answer creates connects. */
    private Room room(Intent answer) {
        signin();
        multiplayer.launchOpponentSelectionView(false, false);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
        client.log.clear();
        return client.room;
    }

    private static void receive(Room room, String sender, int data) {
        room.config.message.onRealTimeMessageReceived(new RealTimeMessage(sender, new byte[] {(byte) data}));
    }

    @Test
    public void opponentSelectionNeedsSigninAndBoundsTheOpponents() {
        // Before sign-in the selection screen is not started and the call returns false.
        assertFalse(multiplayer.launchOpponentSelectionView(true, false));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        signin();
        assertTrue(multiplayer.launchOpponentSelectionView(true, false));
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 41123; the first argument true limits the screen to 1 other player, false
        // allows 3.
        assertEquals(41123, screen.requestCode);
        assertEquals(1, screen.intent.getIntExtra("max_players", 0));
        multiplayer.launchOpponentSelectionView(false, false);
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("max_players", 0));
    }

    @Test
    public void theSelectionCreatesARoomOrTearsTheNetworkDown() {
        // The automatch range from the answer goes into the room's auto-match bundle, and
        // Multiplayer itself becomes the message listener.
        Room room = room(invitees("p2", "p3").putExtra("min_automatch_players", 1).putExtra("max_automatch_players", 2));
        assertSame(multiplayer, room.config.message);
        assertEquals(List.of("p2", "p3"), room.config.invitees);
        assertEquals(2, room.config.autoMatch.getInt("max_automatch_players"));
        assertEquals(List.of(), Engine.log);
        // A cancelled selection screen tears the network down with "destroyNet".
        shadowOf(activity).callOnActivityResult(41123, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("destroyNet"), Engine.log);
    }

    @Test
    public void messagesReachTheEngineByTheSendersSlotAndSlotsAreFreedReusedAndReset() {
        // Invitees p2 and p3 take slots 0 and 1.
        Room room = room(invitees("p2", "p3"));
        // p3's byte 1 reaches slot 1; a sender with no slot is dropped.
        receive(room, "p3", 1);
        receive(room, "stranger", 2);
        // Freeing slot 0 drops p2's next message, and the added p4 reuses slot 0, so byte 4
        // arrives as slot 0.
        multiplayer.releaseClient(0);
        receive(room, "p2", 3);
        multiplayer.addPlayer(multiplayer.new Player("p4"));
        receive(room, "p4", 4);
        // initialize resets the slots, so p5 takes slot 0 and p3, no longer holding a slot, has
        // byte 6 dropped.
        multiplayer.initialize();
        multiplayer.addPlayer(multiplayer.new Player("p5"));
        receive(room, "p5", 5);
        receive(room, "p3", 6);
        assertEquals(List.of("packetReceived 1 [1]", "packetReceived 0 [4]", "packetReceived 0 [5]"), Engine.log);
    }

    @Test
    public void sendsReachExactlyTheAvailablePlayers() {
        Room room = room(invitees("p2", "p3", "p4"));
        // p2, p3 and p4 hold slots 0, 1 and 2; p3's disconnection makes slot 1 unavailable.
        room.config.status.onPeersDisconnected(room, List.of("p3"));
        multiplayer.sendDataTo(0, new byte[] {1});
        // Slot 1 is the disconnected p3, so nothing is sent.
        multiplayer.sendDataTo(1, new byte[] {2});
        // Everyone but slot 0 leaves only p4, and sending to all reaches p2 and p4; every send is
        // reliable.
        multiplayer.sendDataNotTo(0, new byte[] {3});
        multiplayer.sendDataToAll(new byte[] {4});
        String id = room.getRoomId();
        assertEquals(List.of("reliable " + id + " p2 [1]", "reliable " + id + " p4 [3]", "reliable " + id + " p2 [4]", "reliable " + id + " p4 [4]"), client.log);
    }

    @Test
    public void disconnectLeavesTheRoom() {
        Room room = room(invitees("p2"));
        // Disconnecting leaves the room and sends nothing else.
        multiplayer.disconnect();
        assertEquals(List.of("leave " + room.getRoomId()), client.log);
    }
}
