// Stand-in for the Google Play in-app billing helper and the store service behind it.
// It sells nothing by itself: a purchase succeeds only on a result a test hands in.
package com.android.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // The device's store service: shared by every helper.
    private static final Map<String, SkuDetails> catalog = new HashMap<String, SkuDetails>();
    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();

    private int pendingRequestCode;
    private String pendingSku;
    private OnIabPurchaseFinishedListener pendingListener;

    /**
     * Ignores the public key, so no purchase signature is checked, unlike the real helper.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    // Puts a product on sale; itemType is "inapp" or "subs".
    public static void addToCatalog(String sku, String itemType, String title, String description,
            String price) {
        catalog.put(sku, new SkuDetails(sku, itemType, title, description, price));
    }

    /**
     * Reports success at once with no billing service bound, whereas the real helper connects to
     * the service and reports later.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(true));
    }

    /**
     * There is no setup check here, whereas the real helper throws IllegalStateException when
     * called before setup finishes.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            QueryInventoryFinishedListener listener) {
        Map<String, SkuDetails> details = new HashMap<String, SkuDetails>();
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                if (catalog.containsKey(sku)) {
                    details.put(sku, catalog.get(sku));
                }
            }
        }
        Inventory inventory = new Inventory(details, new HashMap<String, Purchase>(owned));
        listener.onQueryInventoryFinished(new IabResult(true), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        if (!catalog.containsKey(sku)) {
            listener.onIabPurchaseFinished(new IabResult(false), null);
            return;
        }
        pendingRequestCode = requestCode;
        pendingSku = sku;
        pendingListener = listener;
        // Starts a plain activity carrying ITEM_ID, whereas the real helper opens the store's
        // purchase screen through startIntentSenderForResult.
        Intent intent = new Intent("com.android.vending.billing.PURCHASE");
        intent.putExtra("ITEM_ID", sku);
        activity.startActivityForResult(intent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return false;
        }
        String sku = pendingSku;
        OnIabPurchaseFinishedListener listener = pendingListener;
        pendingSku = null;
        pendingListener = null;

        if (resultCode != Activity.RESULT_OK || !sku.equals(boughtSku(data))) {
            listener.onIabPurchaseFinished(new IabResult(false), null);
            return true;
        }
        Purchase purchase = new Purchase(catalog.get(sku).getType(), sku);
        owned.put(sku, purchase);
        listener.onIabPurchaseFinished(new IabResult(true), purchase);
        return true;
    }

    // The "productId" of the purchase data the store screen returned, or null.
    private static String boughtSku(Intent data) {
        if (data == null) {
            return null;
        }
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json).getString("productId");
        } catch (JSONException e) {
            return null;
        }
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        boolean consumed = owned.remove(purchase.getSku()) != null;
        listener.onConsumeFinished(purchase, new IabResult(consumed));
    }

    public void dispose() {
        pendingSku = null;
        pendingListener = null;
    }
}
