/*
 * Bridges Play Games achievements and sign-in to native code. The constructor takes the activity's
 * shared ApiClient and registers a sign-in callback that forwards only the success flag to the
 * native signinResult, dropping the connection hint. Unlock requests turn a short name into a
 * string resource whose value is the achievement id, and the unlock result comes back to onResult
 * on this same object.
 */
package com.mimevia.lib;

import android.content.res.Resources;
import android.os.Bundle;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements.UpdateAchievementResult;
import com.mimevia.lib.callbacks.Callback;

public class Achievements implements ResultCallback<UpdateAchievementResult> {
    private final PixActivity activity;
    private final ApiClient client;
    private final Resources resources;

    private final String packageName;
    private final String TAG = "Achievements";

    public Achievements(PixActivity activity) {
        this.activity = activity;
        this.client = activity.apiClient();
        this.client.registerSigninCallback(new Callback<Boolean, Bundle>() {
            @Override
            public void callback(Boolean success, Bundle connectionHint) {
                Achievements.this.signinResult(success);
            }
        });

        resources = activity.getResources();
        packageName = activity.getPackageName();
    }

    private native void signinResult(boolean complete);

    //G-* implementations

    @Override
    public void onResult(UpdateAchievementResult result) {
        // A status code of 0 counts as success; either branch only builds a message from the
        // achievement id, plus the status message on failure.
        if (result.getStatus().getStatusCode() == 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("Achievement correctly unlocked: ");
            sb.append(result.getAchievementId());
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("Error unlocking achievement ");
            sb.append(result.getAchievementId());
            sb.append(": ");
            sb.append(result.getStatus().getStatusMessage());
        }
    }

    //Achievements


    public void reportAchievement(final String achName) {
        this.unlockAchievement(achName);
    }


    public void signin()
    {
        client.signin();
    }


    public void unlockAchievement(final String achName) {
        // Nothing happens before sign-in completes, and a name with no matching resource is
        // ignored. For example, achName "first_win" looks up the string resource
        // achievement_first_win and unlocks the id stored in it. An IllegalStateException from the
        // unlock is swallowed.
        if (activity.apiClient().isSignedIn()) {
            int resId = resources.getIdentifier("achievement_" + achName, "string", packageName);
            if (resId != 0) {
                try {
                    String actualAchName = resources.getString(resId);
                    Games.Achievements.unlockImmediate(client.client(), actualAchName).setResultCallback(this);
                } catch (IllegalStateException e) {
                    // this is okay
                }
            }
        }
    }

}
