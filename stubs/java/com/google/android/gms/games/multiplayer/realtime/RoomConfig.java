package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

/** Stand-in for a real-time room configuration, built with its Builder. */
public class RoomConfig {
    public static class Builder {
        private final h update;
        private a message;
        private g status;
        private ArrayList<String> invitees = new ArrayList<String>();
        private Bundle autoMatch;
        private String invitation;

        protected Builder(h update) {
            this.update = update;
        }

        public Builder a(ArrayList<String> invitees) {
            this.invitees = invitees;
            return this;
        }

        public Builder a(a message) {
            this.message = message;
            return this;
        }

        public Builder a(g status) {
            this.status = status;
            return this;
        }

        public Builder a(Bundle autoMatch) {
            this.autoMatch = autoMatch;
            return this;
        }

        /** The id of the invitation to accept. */
        public Builder a(String invitation) {
            this.invitation = invitation;
            return this;
        }

        public RoomConfig a() {
            return new RoomConfig(this);
        }
    }

    public final h update;
    public final a message;
    public final g status;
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

    public static Builder a(h update) {
        return new Builder(update);
    }

    /** Auto-match criteria. */
    public static Bundle a(int minOpponents, int maxOpponents, long exclusiveMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minOpponents);
        criteria.putInt("max_automatch_players", maxOpponents);
        criteria.putLong("exclusive_bit_mask", exclusiveMask);
        return criteria;
    }
}
