/*
 * Talks to the Play Store's in-app billing service over a bound binder. startSetup binds, and
 * onServiceConnected stores the service, asks whether billing is supported and answers the setup
 * listener; the inventory query and purchase flow use the stored service after that. A launched
 * purchase keeps its listener and request code until the activity passes the store screen's result
 * to handleActivityResult. The inventory query runs on its own thread and reports on the UI
 * thread, and dispose unbinds.
 */
package com.mimevia.lib.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the Play Store's billing service, bound over a binder. Listeners are
 * called on the UI thread.
 */
public class BillingHelper implements ServiceConnection
{
    public interface SetupFinishedListener
    {
        void onIabSetupFinished(BillingResult result);
    }

    public interface InventoryFinishedListener
    {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener
    {
        void onIabPurchaseFinished(BillingResult result, String json, String signature);
    }

    /**
     * Billing API version passed with every service call.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE = "inapp";
    /**
     * Key of the response code, both in the service's bundles and in the store screen's result
     * intent.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    // Response codes of the billing service.
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ERROR = 6;

    private final Activity activity;
    /**
     * Set on connection, cleared on disconnection and by dispose.
     */
    private IInAppBillingService service;
    /**
     * Stays null if bindService fails at once; onServiceConnected calls it later, once the binding
     * succeeds.
     */
    private SetupFinishedListener setupListener;
    /**
     * Listener and request code of the purchase whose screen is open; handleActivityResult takes
     * the listener and clears it.
     */
    private PurchaseFinishedListener purchaseListener;
    private int purchaseRequestCode;

    public BillingHelper(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Binds the billing service; the listener hears whether in-app billing is supported.
     */
    public void startSetup(SetupFinishedListener listener)
    {
        setupListener = listener;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // When the bind fails, no connection callback follows, so the listener hears
        // BILLING_UNAVAILABLE (3) straight away.
        if(!activity.bindService(intent, this, Context.BIND_AUTO_CREATE))
            listener.onIabSetupFinished(new BillingResult(BILLING_UNAVAILABLE));
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        service = IInAppBillingService.Stub.asInterface(binder);
        // Stays 3 when the binder yields no interface; a RemoteException from the support query
        // becomes ERROR (6).
        int response = BILLING_UNAVAILABLE;
        if(service != null)
        {
            try
            {
                response = service.isBillingSupported(API_VERSION, activity.getPackageName(), ITEM_TYPE);
            }
            catch(RemoteException e)
            {
                response = ERROR;
            }
        }
        setupListener.onIabSetupFinished(new BillingResult(response));
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        service = null;
    }

    /**
     * Asks for the products' details off the UI thread and reports them on it.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<Product> products, final InventoryFinishedListener listener)
    {
        // The binder call and the JSON parsing run on a new thread, so the caller's thread is not
        // held up.
        new Thread(new Runnable() {
            public void run()
            {
                final Inventory inventory = new Inventory();
                // With querySkuDetails false no call is made, and the listener gets success (0)
                // with an empty inventory.
                int response = 0;
                if(querySkuDetails)
                {
                    ArrayList<String> skus = new ArrayList<String>();
                    for(Product product : products)
                        skus.add(product.sku);
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", skus);
                    try
                    {
                        Bundle details = service.getSkuDetails(API_VERSION, activity.getPackageName(), ITEM_TYPE, query);
                        response = details.getInt(RESPONSE_CODE);
                        if(response == 0)
                        {
                            // Each entry adds one item to all three lists, so index i of skus,
                            // titles and prices describes one product; two entries give three
                            // lists of two.
                            for(String json : details.getStringArrayList("DETAILS_LIST"))
                            {
                                JSONObject product = new JSONObject(json);
                                inventory.skus.add(product.getString("productId"));
                                inventory.titles.add(product.getString("title"));
                                inventory.prices.add(product.getString("price"));
                            }
                        }
                    }
                    catch(RemoteException | JSONException e)
                    {
                        // Entries parsed before a JSONException stay in the inventory, but the
                        // result reports ERROR.
                        response = ERROR;
                    }
                }
                final BillingResult result = new BillingResult(response);
                // The result and inventory are handed back on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run()
                    {
                        listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the store's purchase screen for result and returns true; when the service gives
     * none, reports the failure to the listener and returns false.
     */
    public boolean launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener, String payload)
    {
        int response = BILLING_UNAVAILABLE;
        if(service != null)
        {
            try
            {
                Bundle buy = service.getBuyIntent(API_VERSION, activity.getPackageName(), sku, ITEM_TYPE, payload);
                response = buy.getInt(RESPONSE_CODE);
                if(response == 0)
                {
                    PendingIntent screen = buy.getParcelable("BUY_INTENT");
                    // Request code and listener are stored only once the service has given a buy
                    // intent, so a failed launch leaves no pending purchase.
                    purchaseRequestCode = requestCode;
                    purchaseListener = listener;
                    // A blank fill-in intent with no flag changes; the store screen's answer
                    // arrives through the activity's onActivityResult.
                    act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return true;
                }
            }
            catch(RemoteException | IntentSender.SendIntentException e)
            {
                response = ERROR;
            }
        }
        // A failed launch reports at once, with null purchase data and signature.
        listener.onIabPurchaseFinished(new BillingResult(response), null, null);
        return false;
    }

    /**
     * Claims only the pending purchase's result, and reports what the store's screen returned.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // False lets the caller handle results that are not for the pending purchase.
        if(purchaseListener == null || requestCode != purchaseRequestCode)
            return false;
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so a second result with the same code is not claimed.
        purchaseListener = null;
        if(data == null)
            data = new Intent();
        // A result with no intent, or one lacking the code, reports ERROR (6) and null purchase
        // data and signature.
        listener.onIabPurchaseFinished(new BillingResult(data.getIntExtra(RESPONSE_CODE, ERROR)), data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        return true;
    }

    /**
     * Releases the binding.
     */
    public void dispose()
    {
        // Unbinds only while a service is connected, so a second call does nothing.
        if(service != null)
        {
            activity.unbindService(this);
            service = null;
        }
    }
}
