/*
 * Callbacks for an Amazon Appstore connection, a purchase and a product's loaded details, each
 * with a success flag.
 */
package com.yl.devkit.android.thirdparty;

/**
 * Amazon Appstore 监听器
 * 
 */
public interface AmazonAppstoreListener
{
    void onConnected(boolean succeed);
    
    void onProductBuyed(boolean succeed, AmazonAppstoreProduct product);
    
    void onProductInfoLoaded(boolean succeed, AmazonAppstoreProduct product);
}
