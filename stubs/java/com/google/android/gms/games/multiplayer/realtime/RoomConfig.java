package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

/** Stand-in for a real-time room configuration, built with its Builder. */
public class RoomConfig {
    public static class Builder {
        private final RoomUpdateListener update;
        private RealTimeMessageReceivedListener message;
        private RoomStatusUpdateListener status;
        private ArrayList<String> invitees = new ArrayList<String>();
        private Bundle autoMatch;
        private String invitation;

        private Builder(RoomUpdateListener update) {
            this.update = update;
        }

        public Builder addPlayersToInvite(ArrayList<String> invitees) {
            // This keeps the caller's list itself and replaces any earlier one, unlike the
            // library, whose builder adds these ids to its own list.
            this.invitees = invitees;
            return this;
        }

        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener message) {
            this.message = message;
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener status) {
            this.status = status;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle autoMatch) {
            this.autoMatch = autoMatch;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitation) {
            this.invitation = invitation;
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }

    public final RoomUpdateListener update;
    public final RealTimeMessageReceivedListener message;
    public final RoomStatusUpdateListener status;
    public final ArrayList<String> invitees;
    public final Bundle autoMatch;
    public final String invitation;

    private RoomConfig(Builder builder) {
        update = builder.update;
        message = builder.message;
        status = builder.status;
        invitees = builder.invitees;
        autoMatch = builder.autoMatch;
        invitation = builder.invitation;
    }

    public static Builder builder(RoomUpdateListener update) {
        return new Builder(update);
    }

    public static Bundle createAutoMatchCriteria(int minOpponents, int maxOpponents, long exclusiveMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minOpponents);
        criteria.putInt("max_automatch_players", maxOpponents);
        criteria.putLong("exclusive_bit_mask", exclusiveMask);
        return criteria;
    }
}
