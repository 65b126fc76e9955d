package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Games services' client (a sign-in service, not rebuilt). Connecting signs the
 * local player in. What the services did for this client (unlocks, rooms, sends) is kept on it
 * for a run to read. Managing the connection with an activity's life is the services' part: this
 * client connects when it is asked to.
 */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            client.failedListener = listener;
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks = callbacks;
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    public final List<String> log = new ArrayList<String>();
    /** The last room this client created or joined. */
    public Room room;

    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failedListener;
    private boolean connected;
    private ConnectionResult nextFailure;
    private Bundle nextHint;

    /** A test's own setting: the next connect fails with this result. */
    public void failNextConnect(ConnectionResult result) {
        nextFailure = result;
    }

    /** A test's own setting: the connection hint of the next connect. */
    public void hintNextConnect(Bundle hint) {
        nextHint = hint;
    }

    /** Connects, and reports the outcome through the main looper. */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectionResult failure = nextFailure;
            Bundle hint = nextHint;
            nextFailure = null;
            nextHint = null;
            if (failure != null) {
                failedListener.onConnectionFailed(failure);
            } else {
                connected = true;
                callbacks.onConnected(hint);
            }
        });
    }

    /** Whether it is connected. */
    public boolean isConnected() {
        return connected;
    }
}
