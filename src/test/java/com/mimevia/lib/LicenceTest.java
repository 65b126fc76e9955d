/*
 * Tests the licence check that onCreate starts. Host.install places a licensing service behind the
 * licensing action, and the check reports to the engine as an "lrr" entry with the response, data
 * and signature, or as "ce" for a connection error. released tells whether the activity's checker
 * connection has been unbound; the tests expect that after an answer, after a timeout and after
 * destroy.
 */
package com.mimevia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.mimevia.junkjack.JunkJack;

import host.Engine;
import host.Host;
import host.LicensingServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    /** A licensing service that never answers; it keeps the listener it was handed. */
    private ILicenseResultListener pending;
    /**
     * Never answers, so a check against it stays open until it times out or the activity is
     * destroyed.
     */
    private final ILicensingService.Stub silent = new ILicensingService.Stub() {
        public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) {
            pending = listener;
        }
    };

    private boolean released(JunkJack activity) {
        // checker is the service connection the activity binds for the check.
        return shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(activity.checker);
    }

    @Test
    public void theStartChecksTheLicenceAndTheEngineGetsTheRefusal() throws Exception {
        Host.install(LicensingServer.ACTION, new LicensingServer());
        JunkJack activity = Host.start().get();
        // The answer arrives off the main thread, so the test waits for the unbinding.
        assertTrue(Host.await(() -> released(activity)));
        // "resumeMixer" comes from starting the activity; the refusal follows with null data and
        // signature.
        assertEquals(List.of("resumeMixer", "lrr " + LicensingServer.NOT_LICENSED + " null null"), Engine.log);
    }

    @Test
    public void aServiceThatCannotBeBoundIsAConnectionError() {
        // A service that cannot be bound is reported as a connection error.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(LicensingServer.ACTION);
        Host.start();
        assertTrue(Engine.log.contains("ce"));
    }

    @Test
    public void aCheckWithNoAnswerTimesOutAndDropsALateAnswer() throws Exception {
        Host.install(LicensingServer.ACTION, silent);
        JunkJack activity = Host.start().get();
        assertFalse(Engine.log.contains("ce"));
        // Advancing the clock 11 seconds runs the check past its timeout, which then reports a
        // connection error and unbinds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        assertTrue(Host.await(() -> released(activity)));
        assertEquals(List.of("resumeMixer", "ce"), Engine.log);
        try {
            // A late answer after the timeout must leave the log unchanged.
            pending.verifyLicense(0, "data", "signature");
        } catch (RuntimeException e) {
            // The check's thread is gone; a one-way binder call drops what its stub throws.
        }
        assertEquals(List.of("resumeMixer", "ce"), Engine.log);
    }

    @Test
    public void destroyReleasesTheBinding() {
        Host.install(LicensingServer.ACTION, silent);
        ActivityController<JunkJack> controller = Host.start();
        // An unanswered check keeps its binding until the activity is destroyed.
        assertFalse(released(controller.get()));
        controller.destroy();
        assertTrue(released(controller.get()));
    }
}
