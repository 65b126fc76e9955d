package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

/**
 * Stand-in for Play Games services' failed connection: an error code and, maybe, the screen that
 * resolves it.
 */
public class ConnectionResult {
    private final int code;
    private final Intent resolution;

    public ConnectionResult(int code, Intent resolution) {
        this.code = code;
        this.resolution = resolution;
    }

    /** Whether the failure has a resolution. */
    public boolean hasResolution() {
        return resolution != null;
    }

    /** Starts the resolution's screen for result under requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(resolution, requestCode);
    }

    /** The error code. */
    public int getErrorCode() {
        return code;
    }
}
