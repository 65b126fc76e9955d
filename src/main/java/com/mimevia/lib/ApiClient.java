/*
 * Manages one Play Games connection for the activity and reports sign-in outcomes to registered
 * listeners. signin starts a connect unless one is running or the client is already connected. A
 * successful connect sets signedIn and calls every registered callback with true and the
 * connection hint. A failed connect either launches the resolution activity under RC_SIGN_IN,
 * whose outcome must be routed back through onActivityResult, or shows an error dialog. On a
 * non-OK resolution result the listeners get false with a null hint, and a suspended connection
 * clears signedIn and reconnects at once.
 */
package com.mimevia.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.mimevia.lib.callbacks.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * The object used to manage connection with the Google Play Games APIs.
 *
 **/

public class ApiClient {

    /**
     * One instance serves as connection listener, failure listener and error-dialog cancel
     * listener, and it changes the outer ApiClient's flags directly.
     */
    private class Callbacks implements DialogInterface.OnCancelListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onCancel(DialogInterface dialog) {
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            signedIn = true;
            signinResult(true, connectionHint);
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            new StringBuilder().append("onConnectionFailed(): ").append(result.toString());
            // While a resolution activity is on screen, further failures are ignored until
            // onActivityResult clears resolvingFailure. signingIn is cleared whatever the outcome,
            // so a later signin call can start a new connect.
            if (resolvingFailure) return;
            resolvingFailure = resolveConnectionFailure(activity, client, result, RC_SIGN_IN, "There was an error signing in to Google Play services.");
            signingIn = false;
        }

        @Override
        public void onConnectionSuspended(int cause) {
            signedIn = false;
            client.connect();
        }
    }

    /**
     * Allocate and initialize the Google Play API incapsulation object.
     * @param activity
     */
    ApiClient(PixActivity activity) {
        this.activity = activity;
        callbacks = new Callbacks();
        // enableAutoManage ties connect and disconnect to the activity lifecycle and routes
        // connection failures to callbacks; addConnectionCallbacks adds the connected and
        // suspended events.
        client = new GoogleApiClient.Builder(activity.getBaseContext()).enableAutoManage(activity, callbacks).addConnectionCallbacks(callbacks).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
        signingIn = false;
        signedIn = false;
        signinCallbacks = new ArrayList<Callback<Boolean,Bundle>>();
    }

    public static Dialog makeSimpleDialog(Activity activity, String text) {
        return new AlertDialog.Builder(activity)
                .setMessage(text)
                .setNeutralButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Returns true only when a resolution activity was started, which puts the client in the
     * resolving state. If starting it throws, the connect is retried and false is returned. With
     * no resolution, the Play services error dialog for the code is shown, or a plain alert with
     * msg when there is none.
     */
    private boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult connectionResult, int requestCode, String msg) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException sendIntentException) {
                client.connect();
                return false;
            }
        }
        int errorCode = connectionResult.getErrorCode();
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        Dialog dialog = googleAPI.getErrorDialog(activity, errorCode, requestCode, this.callbacks);
        if (dialog != null) {
            dialog.show();
        }
        else {
            showAlert(activity, msg);
        }
        return false;
    }

    private void showActivityResultError(Activity activity, int requestCode, int actResp, String msg) {
        Dialog errorDialog = null;
        // Each of the three fixed codes gets a plain message. Any other response shows the Play
        // services availability dialog for the device's current status, falling back to msg.
        switch (actResp) {
            case 10002:
                errorDialog = makeSimpleDialog(activity, "Sign-in failed");
                break;
            case 10003:
                errorDialog = makeSimpleDialog(activity, "License failed.");
                break;
            case 10004:
                errorDialog = makeSimpleDialog(activity,"App misconfigured.");
                break;
            default:
                GoogleApiAvailability api = GoogleApiAvailability.getInstance();
                errorDialog = api.getErrorDialog(activity, api.isGooglePlayServicesAvailable(activity), GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
                if (errorDialog == null) {
                    errorDialog = makeSimpleDialog(activity, msg);
                }
        }
        errorDialog.show();
    }


    private static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message).setNeutralButton(android.R.string.ok, null)
                .create().show();
    }

    /**
     * Callbacks run in registration order on the calling thread.
     */
    private void signinResult(boolean success, Bundle connectionHint) {
        for (Callback<Boolean,Bundle> callback : signinCallbacks) {
            callback.callback(success, connectionHint);
        }
    }

    public GoogleApiClient client() { return client; }
    public boolean isSignedIn() { return signedIn; }

    /**
     * Handle requests for ActivityResult that have to do with the client.
     *
     * @param requestCode
     * @param responseCode
     * @param intent
     * @return true is the request is handled, false otherwise.
     */
    public boolean onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Request codes other than RC_SIGN_IN are left for other handlers, such as
        // Multiplayer.onActivityResult, whose codes do not overlap this one.
        if (requestCode != RC_SIGN_IN) {
            return false;
        }

        new StringBuilder().append("onActivityResult():, responseCode=").append(responseCode).append(", intent=").append(intent);
        // Clearing the flag lets the next connection failure start a new resolution.
        resolvingFailure = false;
        if (responseCode == Activity.RESULT_OK) {
            // On RESULT_OK, client.connect() is called again, the same call signin() makes.
            client.connect();
        }
        else {
            showActivityResultError(activity, requestCode, responseCode, "Unknown sing-in error.");
            signinResult(false, null);
        }
        return true;
    }

    /**
     * Register a callback to be called with the sign-in result.
     * @param callback
     */
    public void registerSigninCallback(Callback<Boolean,Bundle> callback) {
        // Listeners are never removed, and a callback added twice is called twice.
        signinCallbacks.add(callback);
    }

    /**
     * Sign in to play games
     */
    public void signin() {
        // Returns early while a sign-in is in flight or when the client is already connected.
        if (signingIn || client.isConnected()) {
            return;
        }

        signingIn = true;
        client.connect();
    }

    private final String TAG = "JunkJack-GPS";
    private final int RC_SIGN_IN = 12345;
    private final PixActivity activity;
    private final Callbacks callbacks;
    private final GoogleApiClient client;
    private boolean signingIn;
    private boolean signedIn;
    private boolean resolvingFailure;
    private final List<Callback<Boolean,Bundle>> signinCallbacks;
}
