/*
 * Adapts the shared GooglePlay helper to StoreInterface. It loads product details, starts
 * purchases, restores owned products and passes each outcome to native code through Native. IDs
 * waiting for details are kept in mProductsToLoad with a consumable flag. loadProducts adds to
 * that map and queries the inventory, a successful connection queries again for whatever is still
 * pending, and each product that loads is removed. Purchase and product-info results arrive
 * asynchronously through the listener set in the constructor. restorePurchases instead reads the
 * helper's current product list directly.
 */
package com.velbelia.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbelia.application.Log;
import com.velbelia.application.Native;
import com.yl.devkit.android.thirdparty.GooglePlay;
import com.yl.devkit.android.thirdparty.GooglePlayListener;
import com.yl.devkit.android.thirdparty.GooglePlayProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class GooglePlayWrapper extends Module implements StoreInterface {

    public static final String NAME = "GooglePlay";

    private static final String TAG = "GooglePlayWrapper";

    private static GooglePlayWrapper mInstance;

    private GooglePlay mGooglePlay = GooglePlay.getInstance();

    /**
     * Product IDs still waiting for details, each mapped to whether it is consumable. Entries
     * leave only when onProductInfoLoaded succeeds for that SKU.
     */
    private Map<String, Boolean> mProductsToLoad;

    private GooglePlayWrapper() {
        mGooglePlay.setListener(new GooglePlayListener() {

            @Override
            public void onConnected(boolean aResult) {
                if (aResult) {
                    // The inventory is queried again only when IDs are still pending, such as IDs
                    // added by loadProducts whose details have not loaded yet. An empty map skips
                    // the query.
                    if (mProductsToLoad.isEmpty() == false) {
                        mGooglePlay.queryInventoryAsync(mProductsToLoad);
                    }
                    Log.d(TAG, "Connection complete.");
                } else {
                    Log.e(TAG, "Connection failure.");
                }
            }

            @Override
            public void onProductBuyed(boolean aResult, GooglePlayProduct aProduct) {
                // On success the purchased SKU is sent with true. On failure native code gets
                // false with a null SKU, the same report purchaseProduct sends when the flow
                // cannot start.
                if (aResult) {
                    String sku = aProduct.getSku();
                    Log.d(TAG, "Product purchased:" +
                            "\n  sku: " + sku);
                    Native.storeOnProductPurchased(NAME, true, sku);
                } else {
                    Log.e(TAG, "Product not purchased.");
                    Native.storeOnProductPurchased(NAME, false, null);
                }
            }

            @Override
            public void onProductInfoLoaded(boolean aResult, GooglePlayProduct aProduct) {
                if (aResult) {
                    // The owned state is only logged here. restorePurchases reads it from the
                    // helper's product list instead.
                    boolean is_buyed = aProduct.isBuyed();
                    String sku = aProduct.getSku();
                    String title = aProduct.getTitle();
                    String description = aProduct.getDescription();
                    String price = aProduct.getPrice();
                    // Removing the SKU keeps it out of later queries. A failed load leaves the map
                    // unchanged, so that ID stays pending and is queried again.
                    mProductsToLoad.remove(sku);
                    Log.d(TAG, "Product loaded:" +
                            "\n  sku: " + sku +
                            "\n  title: " + title +
                            "\n  description: " + description +
                            "\n  price: " + price +
                            "\n  is_buyed: " + is_buyed);
                    Native.storeOnProductLoaded(NAME, true, sku, title, description, price);
                } else {
                    Log.e(TAG, "Product not loaded.");
                    Native.storeOnProductLoaded(NAME, false, null, null, null, null);
                }
            }

        });
        mProductsToLoad = new HashMap<String, Boolean>();
    }

    public static GooglePlayWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new GooglePlayWrapper();
        }
        return mInstance;
    }

    /**
     * Only the activity is asserted, so the app key goes to the helper as given. Native code is
     * told only about success; a failed initialization just logs and returns false.
     */
    public boolean initialize(Activity aActivity, String aAppKey) {
        Assert.assertNotNull(aActivity);
        Log.i(TAG, "initialize()" +
                "\n  appKey: " + aAppKey);
        boolean result = mGooglePlay.initialize(aActivity, aAppKey);
        if (result == false) {
            Log.e(TAG, "Initialization error.");
            return false;
        }
        Native.storeOnInitialized(NAME, true);
        Log.d(TAG, "Initialized.");
        return true;
    }

    @Override
    public void loadProducts(String[] aProductIDs, boolean[] aProductTypes) {
        Assert.assertNotNull(aProductIDs);
        // Both ints are boxed and compared by reference. Integer caches small values, so a zero
        // length gives the same object as 0 and fails, while any other length passes.
        Assert.assertNotSame(aProductIDs.length, 0);
        Assert.assertNotNull(aProductTypes);
        Assert.assertNotSame(aProductTypes.length, 0);
        // Equal lengths let index i pair each ID with its consumable flag in the loop below.
        Assert.assertEquals(aProductIDs.length, aProductTypes.length);
        String text = "loadProducts()";
        for (String id : aProductIDs) {
            text += "\n  " + id;
        }
        Log.i(TAG, text);

        for (int i = 0; i < aProductIDs.length; i++) {
            String id = aProductIDs[i];
            boolean isConsumable = aProductTypes[i];
            // An existing entry keeps its first flag, whether the duplicate comes in the same call
            // or a later one. For example, IDs {a, a} with flags {true, false} store a=true.
            if (mProductsToLoad.containsKey(id) == false) {
                mProductsToLoad.put(id, isConsumable);
            }
        }
        // The whole pending map is queried, including IDs from earlier calls that have not loaded
        // yet.
        mGooglePlay.queryInventoryAsync(mProductsToLoad);
    }

    @Override
    public boolean onActivityResult(int aRequestCode, int aResultCode, Intent aIntent) {
        // Returns the helper's answer unchanged. True means the helper handled the result, which
        // makes ModuleManager stop asking the remaining modules.
        if (mGooglePlay.onActivityResult(aRequestCode, aResultCode, aIntent) == false) {
            return false;
        }
        return true;
    }

    @Override
    public void onCreate(Activity aActivity, Bundle aBundle) {
        Assert.assertNotNull(aActivity);
        mGooglePlay.onCreate(aActivity, aBundle);
    }

    @Override
    public void onDestroy() {
        mGooglePlay.onDestroy();
    }

    @Override
    public void purchaseProduct(String aProductID, boolean aIsConsumable) {
        Assert.assertNotNull(aProductID);
        Assert.assertFalse(aProductID.isEmpty());
        Log.i(TAG, "purchaseProduct()" +
                "\n  id: " + aProductID);
        // If the flow cannot be launched, false with a null SKU is reported at once. A launched
        // flow reports later through onProductBuyed.
        boolean result = mGooglePlay.launchPurchaseFlow(aProductID, aIsConsumable);
        if (result == false) {
            Native.storeOnProductPurchased(NAME, false, null);
            Log.e(TAG, "Purchase error.");
        }
    }

    @Override
    public void restorePurchases() {
        Log.i(TAG, "restorePurchases()");

        List<String> skuList = new ArrayList<String>();
        // Collects the SKU of every product the helper marks as bought.
        for (GooglePlayProduct product : mGooglePlay.getProducts()) {
            if (product.isBuyed()) {
                String sku = product.getSku();
                skuList.add(sku);
                Log.d(TAG, "Purchase restored:" +
                        "\n  sku: " + sku);
            }
        }

        // No owned products is reported as false with null, not as true with an empty array. Two
        // owned products, for example, go out as true with both SKUs.
        if (skuList.isEmpty()) {
            Native.storeOnPurchasesRestored(NAME, false, null);
            Log.d(TAG, "Any purchases not found.");
            return;
        }

        String[] skus = skuList.toArray(new String[skuList.size()]);
        Native.storeOnPurchasesRestored(NAME, true, skus);
        Log.d(TAG, "All purchases are restored.");
    }

}
