/*
 * Tests sign-in to the games service and achievements through the activity's api client, whose
 * next connection a test can fail with a chosen ConnectionResult. Engine.log gets a "signinResult"
 * entry with each outcome, client.log lists the calls made to the client, and failures show an
 * alert dialog whose message the tests read.
 */
package com.mimevia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mimevia.junkjack.JunkJack;

import host.Engine;
import host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private JunkJack activity;
    private GoogleApiClient client;

    @Before
    public void start() {
        activity = Host.start().get();
        client = activity.apiClient().client();
        // Start-up entries are dropped, so the sign-in result is the first entry a test sees.
        Engine.log.clear();
    }

    private void signin() {
        activity.achievements().signin();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void signinSignsInAndTellsTheEngine() {
        signin();
        assertTrue(activity.apiClient().isSignedIn());
        assertEquals(List.of("signinResult true"), Engine.log);
    }

    @Test
    public void achievementsUnlockByNameOnlyWhenSignedIn() {
        // Unlocking before sign-in sends nothing to the client.
        activity.achievements().unlockAchievement("miner");
        signin();
        activity.achievements().unlockAchievement("miner");
        activity.achievements().reportAchievement("builder");
        activity.achievements().unlockAchievement("unknown");
        // Sign-in registers for invitations; known names are sent with the
        // "placeholder_achievement_" prefix, reportAchievement unlocks as well, and an unknown
        // name sends nothing.
        assertEquals(List.of("register invitations", "unlock placeholder_achievement_miner", "unlock placeholder_achievement_builder"), client.log);
    }

    @Test
    public void aSigninNeedingAResolutionStartsItsScreenAndFollowsItsAnswer() {
        // Code 4 with an intent has a resolution, so sign-in starts that screen under request code
        // 12345.
        client.failNextConnect(new ConnectionResult(4, new Intent("sign-in")));
        signin();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(12345, screen.requestCode);
        // A cancelled resolution shows the alert, reports false to the engine and leaves the
        // client signed out.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Unknown sing-in error.", alert());
        assertEquals(List.of("signinResult false"), Engine.log);
        assertFalse(activity.apiClient().isSignedIn());

        client.failNextConnect(new ConnectionResult(4, new Intent("sign-in")));
        signin();
        screen = shadowOf(activity).getNextStartedActivityForResult();
        // An accepted resolution reconnects; idling the looper completes the sign-in, which
        // reports true.
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.apiClient().isSignedIn());
        assertEquals(List.of("signinResult false", "signinResult true"), Engine.log);
    }

    @Test
    public void aFailureWithNoResolutionShowsTheAlert() {
        // Code 7 with no intent cannot be resolved, so no screen starts and only the alert is
        // shown.
        client.failNextConnect(new ConnectionResult(7, null));
        signin();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("There was an error signing in to Google Play services.", alert());
        assertFalse(activity.apiClient().isSignedIn());
    }
}
