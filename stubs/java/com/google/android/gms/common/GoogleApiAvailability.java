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
    /** A request code for its error dialogs. */
    public static final int a_5 = 0;

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability a() {
        return instance;
    }

    /** The services are available here: 0. */
    public int a(Context context) {
        return 0;
    }

    public Dialog a(Activity activity, int error, int requestCode) {
        return null;
    }

    public Dialog a(Activity activity, int error, int requestCode, DialogInterface.OnCancelListener listener) {
        return null;
    }
}
