package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Play Games services' invitations. */
public class Invitations {
    public static final String INBOX = "com.google.android.gms.games.SHOW_INVITATIONS";

    /** Registers the listener for invitations. */
    public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
        client.log.add("register invitations");
    }

    /** The invitation inbox screen. */
    public Intent getInvitationInboxIntent(GoogleApiClient client) {
        return new Intent(INBOX);
    }
}
