/*
 * Holds one Amazon Appstore product's SKU, title, description, price, type and bought flag. The
 * fields are package-private, so only code in this package fills them, and other code reads them
 * through the getters.
 */
package com.yl.devkit.android.thirdparty;

/**
 * Amazon Appstore 产品信息
 * 
 */
public final class AmazonAppstoreProduct
{
    public enum Type
    {
        CONSUMABLE,
        
        ENTITLED,
        
        SUBSCRIPTION
    }
    
    String mSku = null;
    
    String mTitle = null;
    
    String mDescription = null;
    
    String mPrice = null;
    
    Type mType = null;
    
    /**
     * Stays false until code in this package marks the product as bought.
     */
    boolean mIsBuyed = false;
    
    public String getDescription()
    {
        return mDescription;
    }
    
    public String getPrice()
    {
        return mPrice;
    }
    
    public String getSku()
    {
        return mSku;
    }
    
    public String getTitle()
    {
        return mTitle;
    }
    
    public boolean isBuyed()
    {
        return mIsBuyed;
    }
}
