/*
 * Callbacks for Flurry ad events, each naming the ad space it concerns.
 */
package com.yl.devkit.android.thirdparty;

/**
 * Flurry 监听器
 * 
 */
public interface FlurryListener
{
    void onAdClicked(String adSpace);
    
    void onAdClosed(String adSpace);
    
    void onAdOpened(String adSpace);
    
    void onAdReceive(boolean result, String adSpace);
}
