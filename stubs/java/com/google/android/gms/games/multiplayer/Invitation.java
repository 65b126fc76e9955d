package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

/** Stand-in for a Play Games invitation to a room. */
public class Invitation implements Parcelable {
    private final String id;

    public Invitation(String id) {
        this.id = id;
    }

    public String getInvitationId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels only the id; real invitations hold more.
        dest.writeString(id);
    }
}
