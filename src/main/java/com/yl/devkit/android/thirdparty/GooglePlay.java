/*
 * Wraps an IabHelper billing helper in a lazily created singleton and caches what it learns per
 * SKU in mProducts. initialize requires network and billing permissions plus an installed Play
 * Store; onCreate then builds the helper and starts its asynchronous setup, whose callback sets
 * the available flag. Purchases and inventory queries run only while available and not already
 * requested: the requested flag is a one-at-a-time lock, set when a call starts and cleared in its
 * completion callback. Those callbacks merge SkuDetails and Purchase data into cached products and
 * report to the GooglePlayListener, while purchase results reach the helper through
 * onActivityResult.
 */
package com.yl.devkit.android.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Inventory;
import com.android.vending.util.Purchase;
import com.android.vending.util.SkuDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

/**
 * Singleton GooglePlay class
 */
public final class GooglePlay {

    /**
     * Passed with every purchase flow started here, so the purchase result comes back to the
     * activity under this request code.
     */
    private static final int      REQUEST_CODE   = 0xf000;

    private static GooglePlay     mInstance = null;

    private boolean               mIsAvailable   = false;    // Is connected?
    private boolean               mIsInitialized = false;
    /**
     * True while a purchase or inventory query is outstanding; launchPurchaseFlow and
     * queryInventoryAsync refuse to start another until a completion callback clears it.
     */
    private boolean               mIsRequested   = false;    // IABHelper is lock?

    private String                mAppKey     = null;
    private Activity              mActivity   = null;
    private GooglePlayListener    mListener   = null;     // App callbacks
    private IabHelper             mIABHelper  = null;     // GooglePlay backend
    /**
     * Keyed by SKU. An entry is created the first time a query or purchase mentions the SKU, is
     * then updated in place, and is never removed.
     */
    private HashMap<String, GooglePlayProduct>  mProducts = 
            new HashMap<String, GooglePlayProduct>();

    private GooglePlay() {}

    /**
     * The billing permission is required in addition to the network permissions.
     */
    private static boolean checkPermissions(Activity iActivity) {
        Assert.assertNotNull(iActivity);

        if ((iActivity.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_DENIED)
                && (iActivity.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_DENIED)
                && (iActivity.checkCallingOrSelfPermission("com.android.vending.BILLING") != PackageManager.PERMISSION_DENIED)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if Google Play is installed.
     *
     * @param iActivity The activity.
     * @return True if Google Play is installed, false otherwise.
     */
    public static boolean checkSupport(Activity iActivity) {
        Assert.assertNotNull(iActivity);

        // A missing Play Store package throws NameNotFoundException, which is printed and mapped
        // to false.
        try {
            iActivity.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException iE) {
            iE.printStackTrace();
            return false;
        }
    }

    public static GooglePlay getInstance(){
        if(mInstance == null) {
            mInstance = new GooglePlay();
        }
        return mInstance;
    }

    /**
     * Marks the SKU as bought and sets its type, leaving any title, price and description from
     * earlier SkuDetails untouched. A null type, or one other than "inapp" or "subs", keeps the
     * previous type.
     */
    private GooglePlayProduct onAddProduct(Purchase iPurchase) {
        String lSku = iPurchase.getSku();
        GooglePlayProduct lProduct = mProducts.get(lSku);
        if(lProduct == null) {
            lProduct = new GooglePlayProduct();
            mProducts.put(lSku, lProduct);
        }

        lProduct.mIsBuyed = true;
        lProduct.mSku = lSku;

        String lType = iPurchase.getItemType();
        if(lType != null) {
            if(lType.equals("inapp")) {
                lProduct.mType = GooglePlayProduct.Type.INAPP;
            } else if(lType.equals("subs")) {
                lProduct.mType = GooglePlayProduct.Type.SUBSCRIPTION;
            }
        }
        return lProduct;
    }

    /**
     * Fills display fields but never changes the bought flag, so a product already marked bought
     * by a purchase stays bought after a later details merge.
     */
    private GooglePlayProduct onAddProduct(SkuDetails iSkuDetails) {
        String lSku = iSkuDetails.getSku();
        GooglePlayProduct lProduct = mProducts.get(lSku);
        if(lProduct == null) {
            lProduct = new GooglePlayProduct();
            mProducts.put(lSku, lProduct);
        }

        lProduct.mDescription = iSkuDetails.getDescription();
        lProduct.mPrice = iSkuDetails.getPrice();
        lProduct.mSku = lSku;
        lProduct.mTitle = iSkuDetails.getTitle();

        String lType = iSkuDetails.getType();
        if(lType != null) {
            if(lType.equals("inapp")) {
                lProduct.mType = GooglePlayProduct.Type.INAPP;
            } else if(lType.equals("subs")) {
                lProduct.mType = GooglePlayProduct.Type.SUBSCRIPTION;
            }
        }
        return lProduct;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public GooglePlayListener getListener() {
        return mListener;
    }

    public GooglePlayProduct getProduct(String iSku) {
        return mProducts.get(iSku);
    }

    /**
     * Copies the cached values into a new set, so adding or removing elements there does not
     * change mProducts; the product objects themselves are shared.
     */
    public Set<GooglePlayProduct> getProducts() {  
        Collection<GooglePlayProduct> valueCollection = mProducts.values();
        return new HashSet<GooglePlayProduct>(valueCollection);
    }

    /**
     * Fails when a permission or the Play Store is missing, or when already initialized. The flag
     * is set before onCreate because onCreate does nothing until it is true. The connection is not
     * ready on return: mIsAvailable becomes true only in the setup callback.
     */
    public boolean initialize(Activity iActivity, String iAppKey) {
        Assert.assertNotNull(iActivity);
        Assert.assertNotNull(iAppKey);
        Assert.assertFalse(iAppKey.isEmpty());

        if(checkPermissions(iActivity) && checkSupport(iActivity)) {
            if(!mIsInitialized) {
                this.mAppKey = iAppKey;
                mIsInitialized = true;
                onCreate(iActivity, null);
                return true;
            }
        }
        return false;
    }

    public boolean isAvailable() {
        return mIsAvailable;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public boolean isRequested() {
        return mIsRequested;
    }

    /**
     * Only SKUs already cached, usually by queryInventoryAsync, can be bought. A cached product
     * marked bought is reported as bought at once and returns true without a purchase flow.
     * Otherwise, true means a flow was started with the lock held. False covers an unknown SKU, an
     * unavailable helper or a request already running. iAutoConsume picks the callback that
     * consumes the purchase on success.
     */
    public boolean launchPurchaseFlow(String iSku, boolean iAutoConsume) {
        Assert.assertNotNull(iSku);
        Assert.assertFalse(iSku.isEmpty());

        GooglePlayProduct lProduct = mProducts.get(iSku);
        if(lProduct != null) {
            if(lProduct.mIsBuyed) {
                if(mListener != null) {
                    mListener.onProductBuyed(true, lProduct);
                }
                return true;
            } else {
                if(mIsAvailable && !mIsRequested) {
                    mIsRequested = true;
                    if(iAutoConsume != false) {
                        mIABHelper.launchPurchaseFlow(mActivity, iSku, REQUEST_CODE,
                                mOnIabPurchaseFinishedListenerWithConsume);
                    } else {
                        mIABHelper.launchPurchaseFlow(mActivity, iSku, REQUEST_CODE,
                                mOnIabPurchaseFinishedListener);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The host activity passes its results here so the helper can finish a launched purchase flow;
     * this returns false before initialize or after onDestroy.
     */
    public boolean onActivityResult(int iRequestCode, int iResultCode, Intent iIntent) {
        boolean lRet = false;
        if(mIsInitialized && (mIABHelper != null)) {
            lRet = mIABHelper.handleActivityResult(iRequestCode, iResultCode, iIntent);
        }
        return lRet;
    }

    /**
     * Initialize Google Play backend.
     *
     * @param iActivity       The activity.
     * @param iSavedInstance  The saved activity instance state.
     */
    public void onCreate(Activity iActivity, Bundle iSavedInstance) {
        // Builds a new helper from the stored key and starts setup; availability changes only when
        // the setup callback runs.
        Assert.assertNotNull(iActivity);
        if(mIsInitialized) {
            this.mActivity = iActivity;
            mIABHelper = new IabHelper(this.mActivity, mAppKey);
            mIABHelper.startSetup(mOnIabSetupFinishedListener);
        }
    }

    /**
     * Destroy Google Play backend.
     */
    public void onDestroy() {
        // Disposes and drops the helper; cached products and the listener are kept.
        if(mIsInitialized && (mIABHelper != null)) {
            mIABHelper.dispose();
            mIABHelper = null;
        }
    }

    /**
     * Only the keys are queried. Each value says whether an in-app purchase found for that SKU
     * should be consumed. Returns false without querying when not available or while another
     * request is running.
     */
    public boolean queryInventoryAsync(Map<String, Boolean> iSkuMap) {
        Assert.assertNotNull(iSkuMap);
        Assert.assertFalse(iSkuMap.isEmpty());

        if(mIsAvailable && !mIsRequested) {
            mIsRequested = true;
            ArrayList<String> lSkus = new ArrayList<String>(iSkuMap.keySet());
            mIABHelper.queryInventoryAsync(true, lSkus, new IabHelper.QueryInventoryFinishedListener() {
                // Copied in the instance initializer, so changes the caller makes to its map after
                // this call do not affect result handling.
                Map<String, Boolean> lSkuMap;

                {
                    lSkuMap = new HashMap<String, Boolean>(iSkuMap);
                }

                @Override
                public void onQueryInventoryFinished(IabResult iResult, Inventory iInventory) {
                    String lSku = null;
                    GooglePlayProduct lProduct = null;
                    if(iResult.isSuccess()) {
                        Set<String> lSkus = lSkuMap.keySet();
                        Iterator<String> lIterator = lSkus.iterator();
                        while(lIterator.hasNext()) {
                            // Reset for each SKU so that a SKU with neither details nor a purchase
                            // yields no listener call.
                            lProduct = null;
                            lSku = lIterator.next();
                            if(iInventory.hasDetails(lSku)) {
                                SkuDetails lSkuDetails = iInventory.getSkuDetails(lSku);
                                lProduct = onAddProduct(lSkuDetails);
                            }
                            if(iInventory.hasPurchase(lSku)) {
                                Purchase lPurchase = iInventory.getPurchase(lSku);
                                lProduct = onAddProduct(lPurchase);
                                if(lProduct.getType() == GooglePlayProduct.Type.INAPP) {
                                    // For example, with the map {"coins": true} and an owned
                                    // in-app "coins" purchase, a consume starts and the product is
                                    // reported as not bought; subscriptions are never consumed
                                    // here.
                                    if(lSkuMap.get(lSku) == Boolean.TRUE) {
                                        mIABHelper.consumeAsync(lPurchase, mOnConsumeFinishedListener);
                                        lProduct.mIsBuyed = false;
                                    }
                                }
                            }
                            if(lProduct != null) {
                                if(mListener != null) {
                                    mListener.onProductInfoLoaded(true, lProduct);
                                }
                            }
                        }
                        // On success the lock is cleared after every SKU has been reported; on
                        // failure below it is cleared and one (false, null) report is sent.
                        mIsRequested = false;
                        return;
                    }
                    mIsRequested = false;
                    if(mListener != null) {
                        mListener.onProductInfoLoaded(false, null);
                    }
                }
            });
            return true;
        }
        return false;
    }

    public boolean release() {
        if(mIsInitialized) {
            onDestroy();
            mIsInitialized = false;
            return true;
        }
        return false;
    }

    /**
     * Set a Google Play listener.
     *
     * Informs the object given by the function about asyncronously calls.
     *
     * @param iListener An object implementing GooglePlayListener.
     *                  This object will be informed about asyncronously calls.
     *                  Use null to clean the listener.
     */
    public void setListener(GooglePlayListener iListener) {
        this.mListener = iListener;
    }

    private IabHelper.OnIabSetupFinishedListener mOnIabSetupFinishedListener =
            new IabHelper.OnIabSetupFinishedListener() {
        // The only place that sets the available flag to true; on failure it stays false, and
        // either way the listener learns the result through onConnected.
        public void onIabSetupFinished(IabResult iResult) {
            if(iResult.isSuccess()) {
                mIsAvailable = true;
                if(mListener != null) {
                    mListener.onConnected(true);
                }
            } else {
                mIsAvailable = false;
                if(mListener != null) {
                    mListener.onConnected(false);
                }
            }
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener mOnIabPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult iResult, Purchase iInfo) {
            if(iResult.isSuccess()) {
                GooglePlayProduct lProduct;
                lProduct = onAddProduct(iInfo);
                if(mListener != null) {
                    mListener.onProductBuyed(true, lProduct);
                }
            } else {
                if(mListener != null) {
                    mListener.onProductBuyed(false, null);
                }
            }

            // Cleared after the listener call, so a purchase started from inside onProductBuyed
            // would still find the lock held and be refused.
            mIsRequested = false;
        }
    };

    private IabHelper.OnIabPurchaseFinishedListener mOnIabPurchaseFinishedListenerWithConsume =
            new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult iResult, Purchase iInfo) {
            if(iResult.isSuccess()) {
                GooglePlayProduct lProduct;
                lProduct = onAddProduct(iInfo);
                // Marked not bought so that launchPurchaseFlow starts a new flow for this SKU
                // later instead of reporting it as bought. The listener hears success before the
                // consume finishes.
                lProduct.mIsBuyed = false;
                mIABHelper.consumeAsync(iInfo, mOnConsumeFinishedListener);
                if(mListener != null) {
                    mListener.onProductBuyed(true, lProduct);
                }
            } else {
                if(mListener != null) {
                    mListener.onProductBuyed(false, null);
                }
            }

            mIsRequested = false;
        }
    };

    private IabHelper.OnConsumeFinishedListener mOnConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
        // Consume results are ignored, so a failed consume still leaves the product marked not
        // bought.
        @Override
        public void onConsumeFinished(Purchase iPurchase, IabResult iResult) {}
    };
}
