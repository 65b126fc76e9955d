/*
 * Wraps in-app billing through BillingHelper. The constructor starts setup, loadProducts queries
 * product details once setup has succeeded, and startPurchase launches a purchase flow, with
 * results arriving in the inner Callbacks. On an emulator no helper is made, so every call becomes
 * a no-op and onActivityResult claims nothing. Purchase results are handed to native code on the
 * GL thread, and inventory results go to native sl.
 */
package com.mimevia.lib;

import android.content.Intent;
import android.os.RemoteException;

import com.android.vending.licensing.ILicenseResultListener;
import com.android.vending.licensing.ILicensingService;
import com.mimevia.lib.billing.BillingHelper;
import com.mimevia.lib.billing.BillingResult;
import com.mimevia.lib.billing.Inventory;
import com.mimevia.lib.billing.Product;

import java.util.ArrayList;
import java.util.List;

public class Shop
{
    /**
     * One object serves as the helper's setup, inventory and purchase listener.
     */
    class Callbacks implements BillingHelper.PurchaseFinishedListener, BillingHelper.SetupFinishedListener, BillingHelper.InventoryFinishedListener
    {

        public void onIabPurchaseFinished(BillingResult result, final String json, final String signature)
        {

            // response 7 is also treated as success
            final boolean success = !result.isFailure() || result.getResponse() == 7;

            activity.runOnGLThread(new Runnable() {
                public void run()
                {
                    Shop.this.f(success, json, signature);
                }
            });

            // Clearing the pending sku lets purchase start another flow. It runs right after
            // posting, before the GL thread uses the result.
            currentPurchase = null;
        }

        public void onIabSetupFinished(BillingResult result)
        {
            // Only a successful setup enables loadStore; a failed setup leaves purchases disabled.
            if(result.isSuccess())
                Shop.this.canMakePurchases = true;
        }

        public void onQueryInventoryFinished(BillingResult result, Inventory inventory)
        {
            if(result.isFailure())
            {
                sl(null, null, null);
            }
            else
            {
                // shopLoaded is set only on success, so a later loadProducts can retry after a
                // failed query; failures reach sl as three nulls.
                shopLoaded = true;
                sl(inventory.skus, inventory.titles, inventory.prices);
            }
        }
    }
    private final PixActivity activity;
    private final Shop.Callbacks callbacks;
    private final BillingHelper helper;

    private boolean canMakePurchases = false;
    private boolean shopLoaded = false;

    private String currentPurchase = null;

    private void authorize()
    {
        if(helper != null)
        {
            helper.startSetup(callbacks);
        }
    }

    private boolean canMakePurchases()
    {
        return canMakePurchases;
    }

    public static native void ce();

    public static native void cl(ILicensingService ilicensingservice, ILicenseResultListener.Stub stub) throws RemoteException;

    private native void f(boolean flag, String s, String s1);

    private void loadStore(final List<String> skus)
    {
        // Queries only after setup has succeeded and before any successful load. Calls made before
        // setup finishes do nothing and are not retried.
        if(helper != null && canMakePurchases && !shopLoaded)
        {
            // The query is started from the UI thread, with each sku wrapped in a Product.
            activity.runOnUiThread(new Runnable() {

                public void run()
                {
                    List<Product> skuDetailsList = new ArrayList<Product>();

                    for(String s : skus) {
                        Product skuDetails = new Product(s);
                        skuDetailsList.add(skuDetails);
                    }

                    helper.queryInventoryAsync(true, skuDetailsList, Shop.this.callbacks);
                }

            });
        }
    }

    public static native void lrr(int i, String s, String s1);

    private void purchase(String sku, String s1)
    {
        // Allows one purchase at a time: a new one is refused while currentPurchase holds a sku,
        // and the sku is recorded only when the helper accepted the launch.
        if(helper != null && currentPurchase == null)
        {
            boolean result = helper.launchPurchaseFlow(activity, sku, 1, callbacks, s1);
            if(result)
            {
                currentPurchase = sku;
            }
        }
    }

    private native void sl(List<String> list, List<String> list1, List<String> list2);

    public static native String sn(int i);

    public Shop(PixActivity activity)
    {

        // On an emulator, helper and callbacks stay null, so authorize, loadStore, purchase,
        // dispose and onActivityResult do nothing.
        if(!activity.isEmulator())
        {
            helper = new BillingHelper(activity);
            callbacks = new Callbacks();
            authorize();
        }
        else
        {
            helper = null;
            callbacks = null;
        }

        this.activity = activity;
    }

    public void loadProducts(List<String> skus)
    {
        loadStore(skus);
    }

    public void startPurchase(String sku, String id)
    {
        purchase(sku, id);
    }


    public void dispose()
    {
        if(helper != null)
            helper.dispose();
    }

    public boolean hasPurchasesEnabled()
    {
        return canMakePurchases();
    }

    public boolean onActivityResult(int i, int j, Intent intent)
    {
        return helper != null && helper.handleActivityResult(i, j, intent);
    }

}
