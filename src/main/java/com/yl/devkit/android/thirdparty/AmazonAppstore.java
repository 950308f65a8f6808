/*
 * Wraps the Amazon in-app purchasing service in one shared instance that caches product details by
 * SKU and reports results to an AmazonAppstoreListener. initialize checks network permissions and
 * that the com.amazon.venezia package is installed. It then calls onCreate to register
 * mPurchasingListener and onResume to request user data. A successful user-data response requests
 * purchase updates page by page, and only the last page sets mIsAvailable and reports
 * onConnected(true). getProductData and purchase send a request only while available and when no
 * other request is pending; mIsRequested is cleared in the matching response callback.
 * Product-data responses and purchase receipts both merge into the same mProducts entries through
 * the two onAddProduct overloads.
 */
package com.yl.devkit.android.thirdparty;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Price;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

/**
 * Amazon Appstore 中间件
 * 
 */
public final class AmazonAppstore
{
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static AmazonAppstore mInstance;
    
    // Amazon 服务是否可用
    private boolean mIsAvailable = false;
    
    // 模块是否已初始化
    private boolean mIsInitialized = false;
    
    // 是否有请求正在处理
    private boolean mIsRequested = false;
    
    // Activity引用
    private Activity mActivity = null;
    
    // 产品信息
    private HashMap<String, AmazonAppstoreProduct> mProducts = new HashMap<String, AmazonAppstoreProduct>();
    
    // Amazon 监听器
    private AmazonAppstoreListener mListener = null;
    
    /**
     * Private so that instances come only from getInstance.
     */
    private AmazonAppstore()
    {
    }
    
    /**
     * 检测权限是否开启
     * 
     * @param activity
     *            父Activity
     * @return 权限全开返回 {@code true}，否则返回 {@code false}
     */
    public static boolean checkPermissions(Activity activity)
    {
        // junit Assert throws AssertionFailedError when activity is null, so callers must always
        // pass one.
        Assert.assertNotNull(activity);
        
        boolean ret = false;
        
        // Both permissions must be anything other than PERMISSION_DENIED; if either is denied the
        // result is false.
        ret = activity.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_DENIED
                && activity.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_DENIED;
        
        return ret;
    }
    
    /**
     * 检测当前平台是否支持 Amazon Appstore
     * 
     * @param activity
     *            父Activity
     * @return 当前平台支持 {@code true}，否则返回 {@code false}
     */
    public static boolean checkSupport(Activity activity)
    {
        Assert.assertNotNull(activity);
        
        boolean ret = false;
        
        PackageManager packageManager = activity.getPackageManager();
        
        try
        {
            // Throws NameNotFoundException when the package is not installed, so ret is set to
            // true only when the lookup succeeds.
            packageManager.getPackageInfo("com.amazon.venezia", 0);
            
            ret = true;
        }
        catch (PackageManager.NameNotFoundException exc)
        {
            // A missing package is not rethrown; it is printed and the method returns false.
            exc.printStackTrace();
        }
        
        return ret;
    }
    
    public static AmazonAppstore getInstance()
    {
        // Lazy creation: the object exists only after the first call.
        if (AmazonAppstore.mInstance == null)
        {
            AmazonAppstore.mInstance = new AmazonAppstore();
        }
        
        return AmazonAppstore.mInstance;
    }
    
    /**
     * 将产品信息增加到 Appstore
     * 
     * @param product
     *            产品信息
     * @return 返回处理的产品信息
     */
    private AmazonAppstoreProduct onAddProduct(Product product)
    {
        // Looks up the existing entry first so repeated responses update the same object, and
        // references already handed to the listener see the new values.
        String sku = product.getSku();
        AmazonAppstoreProduct appstoreProduct = mProducts.get(sku);
        
        if (appstoreProduct == null)
        {
            appstoreProduct = new AmazonAppstoreProduct();
            
            mProducts.put(sku, appstoreProduct);
        }
        
        Price price = product.getPrice();
        BigDecimal value = price.getValue();
        String symbol = price.getCurrency().getSymbol();
        
        appstoreProduct.mDescription = product.getDescription();
        // Value text followed by the currency symbol, e.g. a value of 0.99 with symbol "$" gives
        // "0.99$".
        appstoreProduct.mPrice = value.toString() + symbol;
        appstoreProduct.mSku = sku;
        appstoreProduct.mTitle = product.getTitle();
        
        ProductType type = product.getProductType();
        
        // Maps the service's product type onto the local enum; any other type leaves mType as it
        // was.
        switch (type)
        {
            case CONSUMABLE:
                appstoreProduct.mType = AmazonAppstoreProduct.Type.CONSUMABLE;
                break;
                
            case ENTITLED:
                appstoreProduct.mType = AmazonAppstoreProduct.Type.ENTITLED;
                break;
                
            case SUBSCRIPTION:
                appstoreProduct.mType = AmazonAppstoreProduct.Type.SUBSCRIPTION;
                break;
        }
        
        return appstoreProduct;
    }
    
    /**
     * 将收据信息增加到 Appstore
     * 
     * @param receipt
     *            收据信息
     * @return 返回处理的产品信息
     */
    private AmazonAppstoreProduct onAddProduct(Receipt receipt)
    {
        // Receipts carry no title, description or price, so an entry first created here holds only
        // SKU and type until product data for it arrives.
        String sku = receipt.getSku();
        AmazonAppstoreProduct appstoreProduct = mProducts.get(sku);
        
        if (appstoreProduct == null)
        {
            appstoreProduct = new AmazonAppstoreProduct();
            
            mProducts.put(sku, appstoreProduct);
        }
        
        appstoreProduct.mSku = sku;
        
        ProductType type = receipt.getProductType();
        
        switch (type)
        {
            case CONSUMABLE:
                appstoreProduct.mType = AmazonAppstoreProduct.Type.CONSUMABLE;
                
                break;
                
            case ENTITLED:
                
                // Only entitled receipts mark the product as bought; consumables and subscriptions
                // are never marked, so purchase always goes to the service for them.
                appstoreProduct.mIsBuyed = true;
                appstoreProduct.mType = AmazonAppstoreProduct.Type.ENTITLED;
                
                break;
                
            case SUBSCRIPTION:
                appstoreProduct.mType = AmazonAppstoreProduct.Type.SUBSCRIPTION;
                break;
        }
        
        return appstoreProduct;
    }
    
    public Activity getActivity()
    {
        return mActivity;
    }
    
    public AmazonAppstoreListener getListener()
    {
        return mListener;
    }
    
    /**
     * 获取指定产品ID的产品详细信息
     * 
     * @param sku
     *            产品ID
     * @return 产品详细信息
     */
    public AmazonAppstoreProduct getProduct(String sku)
    {
        // Returns null for a SKU that has appeared in no product-data response or receipt.
        return mProducts.get(sku);
    }
    
    /**
     * 获取产品信息，但不一定成功
     * 
     * @param skus
     *            产品ID集合
     * @return 若服务不可用或者另一个请求正在处理，则返回 {@code false}，
     *         否则返回 {@code true}
     */
    public boolean getProductData(Set<String> skus)
    {
        // Non-null, non-empty input is a precondition enforced by assertion, not a false return.
        Assert.assertNotNull(skus);
        Assert.assertFalse(skus.isEmpty());
        
        // Only one request at a time; the flag is cleared in onProductDataResponse.
        if (!mIsAvailable || mIsRequested)
        {
            return false;
        }
        
        mIsRequested = true;
        // The answer arrives asynchronously in mPurchasingListener.onProductDataResponse.
        PurchasingService.getProductData(skus);
        
        return true;
    }
    
    /**
     * 获取所有已支持的产品
     * 
     * @return 所有已支持的产品
     */
    public Set<AmazonAppstoreProduct> getProducts()
    {
        Collection<AmazonAppstoreProduct> appstoreProducts = mProducts.values();
        
        // A new set, so adding or removing elements does not touch mProducts; the product objects
        // inside are the same ones the map holds.
        return new HashSet<AmazonAppstoreProduct>(appstoreProducts);
    }
    
    /**
     * 初始化
     * 
     * @param activity
     * 
     * @return 成功返回 {@code true}，失败返回 {@code false}
     */
    public boolean initialize(Activity activity)
    {
        Assert.assertNotNull(activity);
        
        // Permissions and support are rechecked on every call, even after initialization.
        if (!checkPermissions(activity) || !checkSupport(activity))
        {
            return false;
        }
        
        // The flag is set before onCreate and onResume because both return immediately while it is
        // false; a second call returns false without doing anything.
        if (!mIsInitialized)
        {
            mIsInitialized = true;
            
            this.onCreate(activity, null);
            // Starts the connection chain: user data, then purchase updates, then onConnected.
            this.onResume();
            
            return true;
        }
        
        return false;
    }
    
    /**
     * 是否生效
     * 
     * @return 若生效，则返回 {@code true}，否则返回 {@code false}
     */
    public boolean isAvailable()
    {
        return mIsAvailable;
    }
    
    /**
     * 模块是否已初始化
     * 
     * @return 若模块已初始化，则返回 {@code true}，否则返回 {@code false}
     */
    public boolean isInitialized()
    {
        return mIsInitialized;
    }
    
    /**
     * 是否有请求正在处理
     * 
     * @return 若有请求正在处理，则返回 {@code true}，否则返回 {@code false}
     */
    public boolean isRequested()
    {
        return mIsRequested;
    }
    
    /**
     * Activity回调方法
     * 
     * @param activity
     * @param savedInstanceState
     */
    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        Assert.assertNotNull(activity);
        
        // Before initialize, this and the other lifecycle callbacks do nothing.
        if (!mIsInitialized)
        {
            return;
        }
        
        mActivity = activity;
        
        // Registers with the application context, not the activity itself.
        PurchasingService.registerListener(mActivity.getApplicationContext(), mPurchasingListener);
    }
    
    /**
     * Activity回调方法
     * 
     */
    public void onDestroy()
    {
        if (!mIsInitialized)
        {
            return;
        }
        
        // Only the activity reference is dropped; mIsAvailable, mProducts and the listener keep
        // their values.
        mActivity = null;
    }
    
    /**
     * Activity回调方法
     */
    public void onResume()
    {
        if (!mIsInitialized)
        {
            return;
        }
        
        // Each resume requests user data again, so the whole connection chain reruns and
        // onConnected can fire again.
        PurchasingService.getUserData();
    }
    
    /**
     * 购买产品
     * 
     * @param sku
     *            产品ID
     * @return 若产品已购买或购买请求已发出，则返回 {@code true}，否则返回 {@code false}
     */
    public boolean purchase(String sku)
    {
        Assert.assertNotNull(sku);
        Assert.assertFalse(sku.isEmpty());
        
        // A product already marked bought is reported as bought straight away, without contacting
        // the service, even while unavailable.
        AmazonAppstoreProduct product = mProducts.get(sku);
        
        if (product != null && product.mIsBuyed)
        {
            if (mListener != null)
            {
                mListener.onProductBuyed(true, product);
            }
            
            return true;
        }
        
        // Returns false when not connected or when any request, including a product-data request,
        // is still pending.
        if (!mIsAvailable || mIsRequested)
        {
            return false;
        }
        
        mIsRequested = true;
        // The result arrives in onPurchaseResponse, which clears mIsRequested.
        PurchasingService.purchase(sku);
        
        return true;
    }
    
    /**
     * Returns false if not initialized; otherwise clears the activity and the initialized flag but
     * keeps mProducts and mIsAvailable, so a later initialize reuses the cache.
     */
    public boolean release()
    {
        if (!mIsInitialized)
        {
            return false;
        }
        
        // Must run before the flag is cleared, since onDestroy returns early once mIsInitialized
        // is false.
        this.onDestroy();
        
        mIsInitialized = false;
        
        return true;
    }
    
    /**
     * 设置监听器
     * 
     * @param listener
     */
    public void setListener(AmazonAppstoreListener listener)
    {
        mListener = listener;
    }
    
    /**
     * One callback object handles all four response types the service delivers after
     * registerListener.
     */
    private PurchasingListener mPurchasingListener = new PurchasingListener()
    {
        @Override
        public void onProductDataResponse(ProductDataResponse response)
        {
            ProductDataResponse.RequestStatus status = response.getRequestStatus();
            
            switch (status)
            {
                case SUCCESSFUL:
                {
                    // Each returned product is merged and reported separately, e.g. three SKUs
                    // found give three onProductInfoLoaded(true, ...) calls.
                    Map<String, Product> products = response.getProductData();
                    Set<String> keys = products.keySet();
                    
                    for (String key : keys)
                    {
                        Product product = products.get(key);
                        AmazonAppstoreProduct appstoreProduct = AmazonAppstore.this.onAddProduct(product);
                        
                        if (AmazonAppstore.this.mListener != null)
                        {
                            AmazonAppstore.this.mListener.onProductInfoLoaded(true, appstoreProduct);
                        }
                    }
                    
                }
                    
                    break;
                
                // Failure is reported once with a null product, whatever the number of SKUs
                // requested.
                case FAILED:
                case NOT_SUPPORTED:
                {
                    if (mListener != null)
                    {
                        mListener.onProductInfoLoaded(false, null);
                    }
                }
                    
                    break;
            }
            
            // Cleared after every status, including ones the switch does not list, so the next
            // request can go out.
            mIsRequested = false;
        }
        
        @Override
        public void onPurchaseResponse(PurchaseResponse response)
        {
            PurchaseResponse.RequestStatus status = response.getRequestStatus();
            
            switch (status)
            {
                case SUCCESSFUL:
                // An already-owned item is treated as a success, and its receipt is merged like a
                // new one.
                case ALREADY_PURCHASED:
                {
                    Receipt receipt = response.getReceipt();
                    AmazonAppstoreProduct appstoreProduct = onAddProduct(receipt);
                    
                    if (mListener != null)
                    {
                        mListener.onProductBuyed(true, appstoreProduct);
                    }
                }
                    
                    break;
                
                case FAILED:
                case INVALID_SKU:
                // Failure is reported with a null product, so the listener cannot tell which SKU
                // failed.
                case NOT_SUPPORTED:
                {
                    if (mListener != null)
                    {
                        mListener.onProductBuyed(false, null);
                    }
                }
                    
                    break;
            }
            
            // Cleared for every status so a later purchase or product request is allowed.
            mIsRequested = false;
        }
        
        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response)
        {
            PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
            
            switch (status)
            {
                case SUCCESSFUL:
                {
                    List<Receipt> receipts = response.getReceipts();
                    
                    for (Receipt receipt : receipts)
                    {
                        // Receipts only update the cache here; the listener gets no per-product
                        // callback.
                        AmazonAppstore.this.onAddProduct(receipt);
                    }
                    
                    // More pages remain: another page is requested, and availability is set only
                    // when the last page arrives.
                    if (response.hasMore())
                    {
                        PurchasingService.getPurchaseUpdates(false);
                    }
                    else
                    {
                        // The only place mIsAvailable becomes true.
                        mIsAvailable = true;
                        
                        if (mListener != null)
                        {
                            AmazonAppstore.this.mListener.onConnected(true);
                        }
                    }
                }
                    
                    break;
                
                case FAILED:
                case NOT_SUPPORTED:
                    
                    // Clears availability, so getProductData and purchase return false until a
                    // later successful update.
                    AmazonAppstore.this.mIsAvailable = false;
                    
                    if (mListener != null)
                    {
                        AmazonAppstore.this.mListener.onConnected(false);
                    }
                    
                    break;
            }
        }
        
        @Override
        public void onUserDataResponse(UserDataResponse response)
        {
            UserDataResponse.RequestStatus status = response.getRequestStatus();
            
            switch (status)
            {
                case SUCCESSFUL:
                    
                    // User data alone does not make the module available; it only leads to the
                    // purchase-updates request.
                    PurchasingService.getPurchaseUpdates(false);
                    
                    break;
                
                case FAILED:
                case NOT_SUPPORTED:
                    
                    // Reports failure but leaves mIsAvailable as it was.
                    if (AmazonAppstore.this.mListener != null)
                    {
                        AmazonAppstore.this.mListener.onConnected(false);
                    }
                    
                    break;
            }
        }
    };
}
