package com.mimevia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import com.mimevia.junkjack.JunkJack;
import com.mimevia.lib.billing.BillingHelper;

import host.Engine;
import host.Host;
import host.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    /**
     * The catalogue is filled before install so that the store answers product queries with these
     * two SKUs. The store is bound under Store.ACTION, so the activity's billing helper reaches it
     * during setup.
     */
    private JunkJack start(Store store) {
        store.catalogue.put("coins", new String[] {"Coins", "$0.99"});
        store.catalogue.put("gems", new String[] {"Gems", "$1.99"});
        Host.install(Store.ACTION, store);
        return Host.start().get();
    }

    /** The purchase screen's answer comes back through the activity, and reaches the engine at the next frame. */
    private void answer(JunkJack activity, int resultCode, Intent data) {
        // The request code is read from the last purchase screen the shop started, so the result
        // matches that request. The log is then cleared so it holds only what the frame delivers,
        // e.g. "f false null null" followed by "render".
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, resultCode, data);
        Engine.log.clear();
        Host.renderer(activity).onDrawFrame(null);
    }

    @Test
    public void setupEnablesPurchasesOnlyWithAStore() {
        // With nothing installed the shop stays disabled, and loading products hands the engine
        // nothing, leaving only the "resumeMixer" entry from start.
        JunkJack alone = Host.start().get();
        assertFalse(alone.shop().hasPurchasesEnabled());
        alone.shop().loadProducts(List.of("coins"));
        assertEquals(List.of("resumeMixer"), Engine.log);

        assertTrue(start(new Store()).shop().hasPurchasesEnabled());
    }

    @Test
    public void loadProductsGivesTheEngineTheKnownProducts() throws Exception {
        JunkJack activity = start(new Store());
        activity.shop().loadProducts(List.of("coins", "unknown", "gems"));
        // The product query answers on another thread, so the test waits until an entry follows
        // "resumeMixer". "unknown" is absent from the catalogue, so the store leaves it out and
        // the engine gets three aligned lists in request order.
        assertTrue(Host.await(() -> Engine.log.size() > 1));
        assertEquals(List.of("resumeMixer", "sl [coins, gems] [Coins, Gems] [$0.99, $1.99]"), Engine.log);
    }

    @Test
    public void aFailedQueryGivesNullsAndALaterLoadQueriesAgain() throws Exception {
        JunkJack activity = start(new Store() {
            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
                Bundle error = new Bundle();
                // A non-zero response code makes the shop hand the engine three nulls. The second
                // load expects a second such entry, so a failed query is queried again rather than
                // remembered.
                error.putInt("RESPONSE_CODE", 6);
                return error;
            }
        });
        activity.shop().loadProducts(List.of("coins"));
        assertTrue(Host.await(() -> Engine.log.size() > 1));
        activity.shop().loadProducts(List.of("coins"));
        assertTrue(Host.await(() -> Engine.log.size() > 2));
        assertEquals(List.of("resumeMixer", "sl null null null", "sl null null null"), Engine.log);
    }

    @Test
    public void anUnpaidPurchaseReachesTheEngineAsFailedAndOnlyOneRunsAtATime() throws Exception {
        Store store = new Store();
        JunkJack activity = start(store);
        activity.shop().startPurchase("coins", "payload");
        ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
        assertNotNull(screen);
        // While the first purchase is pending, a second start opens no screen: the last request
        // stays the same object.
        activity.shop().startPurchase("gems", "payload");
        assertSame(screen, shadowOf(activity).getLastIntentSenderRequest());
        // A result under any other request code is not the shop's, so it returns false, and the
        // pending purchase can still be answered below.
        assertFalse(activity.shop().onActivityResult(screen.requestCode + 1, Activity.RESULT_OK, null));

        Instrumentation.ActivityResult unpaid = store.answer();
        assertEquals(Activity.RESULT_CANCELED, unpaid.getResultCode());
        answer(activity, unpaid.getResultCode(), unpaid.getResultData());
        assertEquals(List.of("f false null null", "render"), Engine.log);
    }

    @Test
    public void aPaidPurchaseOrAnOwnedItemReachesTheEngineAsSuccess() throws Exception {
        Store store = new Store();
        JunkJack activity = start(store);
        // pay() comes first so the screen answers RESULT_OK with signed data; the engine receives
        // the purchase JSON and its Base64 signature unchanged.
        store.pay();
        activity.shop().startPurchase("coins", "payload");
        Instrumentation.ActivityResult paid = store.answer();
        answer(activity, paid.getResultCode(), paid.getResultData());
        String json = paid.getResultData().getStringExtra("INAPP_PURCHASE_DATA");
        assertEquals("{\"productId\":\"coins\",\"developerPayload\":\"payload\"}", json);
        assertEquals(List.of("f true " + json + " " + paid.getResultData().getStringExtra("INAPP_DATA_SIGNATURE"), "render"), Engine.log);

        activity.shop().startPurchase("coins", "payload");
        // RESULT_OK with response code 7 and no purchase data still counts as success, reaching
        // the engine with null JSON and signature.
        answer(activity, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7));
        assertEquals(List.of("f true null null", "render"), Engine.log);
    }

    @Test
    public void destroyDisposesTheHelper() {
        Host.install(Store.ACTION, new Store());
        Host.start().destroy();
        // BillingHelper is itself the service connection, so destroying the activity shows up as
        // the helper being among the application's unbound connections.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().stream().anyMatch(c -> c instanceof BillingHelper));
    }
}
