package com.google.android.gms.games.multiplayer;

/** Stand-in for Play Games services' invitation listener. */
public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);

    void onInvitationRemoved(String invitationId);
}
