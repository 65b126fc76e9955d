package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for Play Games services' availability checks. It has no dialogs of its own, so the
 * project's own alerts show.
 */
public class GoogleApiAvailability {
    /** The services' version code; the project hands it to an error dialog as its request code. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 0;

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /** The services are available here: 0. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    public Dialog getErrorDialog(Activity activity, int error, int requestCode) {
        return null;
    }

    public Dialog getErrorDialog(Activity activity, int error, int requestCode, DialogInterface.OnCancelListener listener) {
        return null;
    }
}
