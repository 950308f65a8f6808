/*
 * Wraps the Flurry analytics agent and ad service in one shared instance. initialize needs a
 * settings Bundle containing the "KEY" entry and network permissions; it stores the settings,
 * marks the module initialized, then runs onCreate and onStart. onCreate registers
 * mFlurryAdListener and starts the agent with the key, and onStart opens a session and makes the
 * module available. Ad and event calls do something only while available, between onStart and
 * onStop. Ad callbacks from the library are forwarded to the FlurryListener, with shouldDisplayAd
 * reported as the ad being opened.
 */
package com.yl.devkit.android.thirdparty;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;

import junit.framework.Assert;

/**
 * Flurry 中间件
 * 
 */
public final class Flurry
{
    /**
     * Screen placement requested by callers; getFlurryAdSize converts it for fetchAd.
     */
    public enum AdSize
    {
        /**
         * 广告横幅在屏幕的顶部
         */
        BANNER_TOP,
        
        /**
         * 广告横幅在屏幕的底部
         */
        BANNER_BOTTOM,
        
        /**
         * 广告覆盖整个屏幕
         */
        FULLSCREEN
    }
    
    /**
     * Flurry KEY填写在Bundle中的键值
     */
    public static final String SETTINGS_KEY_STRING = "KEY";
    
    private static Flurry mInstance;
    
    /**
     * Set by initialize and cleared by release; the lifecycle callbacks do nothing while it is
     * false.
     */
    private boolean mIsInitialized = false;
    
    /**
     * True between onStart and onStop; every ad and event method returns false while it is false.
     */
    private boolean mIsAvailable = false;
    
    /**
     * Read only in onCreate, so it must be set before initialize to take effect.
     */
    private boolean mIsDebugMode = false;
    
    private Activity mActivity = null;
    
    /**
     * Holds the key used by onCreate; cleared on release.
     */
    private Bundle mSettings = null;
    
    private FlurryListener mListener = null;
    
    /**
     * Private so that instances come only from getInstance.
     */
    private Flurry()
    {
    }
    
    /**
     * 检测权限是否开启
     * 
     * @param activity
     *            父Activity
     * @return 权限全开返回 {@code true}，否则返回 {@code false}
     * 
     */
    public static boolean checkPermissions(Activity activity)
    {
        Assert.assertNotNull(activity);
        
        boolean ret = false;
        
        // Both permissions must be anything other than PERMISSION_DENIED for a true result.
        ret = activity.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_DENIED
                && activity.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_DENIED;
        
        return ret;
    }
    
    /**
     * 把AdSize与FlurryAdSize映射起来
     * 
     */
    private FlurryAdSize getFlurryAdSize(AdSize size)
    {
        // A null size makes the switch throw NullPointerException before this default is returned.
        FlurryAdSize flurrySize = FlurryAdSize.FULLSCREEN;
        
        switch (size)
        {
            case BANNER_TOP:
                
                flurrySize = FlurryAdSize.BANNER_TOP;
                
                break;
                
            case BANNER_BOTTOM:
                
                flurrySize = FlurryAdSize.BANNER_BOTTOM;
                
                break;
                
            case FULLSCREEN:
                
                flurrySize = FlurryAdSize.FULLSCREEN;
                
                break;
        }
        
        return flurrySize;
    }
    
    public static Flurry getInstance()
    {
        if (Flurry.mInstance == null)
        {
            Flurry.mInstance = new Flurry();
        }
        
        return Flurry.mInstance;
    }
    
    /**
     * 显示广告。若广告已就绪，则将其显示在指定的视图中。
     * 
     * @param adSpace
     *            广告位的名字
     * @param adLayout
     *            广告视图的引用
     * @return 若模块可用，则返回 {@code true}，否则返回 {@code false}
     */
    public boolean displayAd(String adSpace, ViewGroup adLayout)
    {
        Assert.assertNotNull(adSpace);
        Assert.assertFalse(adSpace.isEmpty());
        Assert.assertNotNull(adLayout);
        
        if (!mIsAvailable)
        {
            return false;
        }
        
        // When no ad is ready nothing is shown, yet the method still returns true; the result
        // reflects availability only.
        if (FlurryAds.isAdReady(adSpace))
        {
            FlurryAds.displayAd(mActivity, adSpace, adLayout);
        }
        
        return true;
    }
    
    /**
     * 获取广告
     * 
     * @param adSpace
     *            广告位的名字
     * @param adLayout
     *            用于装载广告视图的ViewGroup
     * @param size
     *            广告大小
     * 
     * @return 若模块可用，则返回 {@code true}，否则返回 {@code false}
     */
    public boolean fetchAd(String adSpace, ViewGroup adLayout, AdSize size)
    {
        Assert.assertNotNull(adSpace);
        Assert.assertFalse(adSpace.isEmpty());
        Assert.assertNotNull(adLayout);
        
        if (!mIsAvailable)
        {
            return false;
        }
        
        // A ready ad is reported at once without fetching; otherwise the result comes later
        // through spaceDidReceiveAd or spaceDidFailToReceiveAd.
        if (FlurryAds.isAdReady(adSpace))
        {
            if (mListener != null)
            {
                mListener.onAdReceive(true, adSpace);
            }
        }
        else
        {
            FlurryAdSize adSize = this.getFlurryAdSize(size);
            
            FlurryAds.fetchAd(mActivity, adSpace, adLayout, adSize);
        }
        
        return true;
    }
    
    public Activity getActivity()
    {
        return mActivity;
    }
    
    /**
     * 获取已设置的 FlurryListener 引用
     * 
     * @return 已设置的 FlurryListener 引用
     */
    public FlurryListener getListener()
    {
        return mListener;
    }
    
    /**
     * 初始化
     * 
     * @param activity
     * @param settings
     * 
     * @return 成功返回 {@code true}，失败返回 {@code false}
     */
    public boolean initialize(Activity activity, Bundle settings)
    {
        Assert.assertNotNull(activity);
        Assert.assertNotNull(settings);
        
        // Only the presence of the key is checked, not its value; the settings and permissions are
        // checked on every call.
        if (!settings.containsKey(SETTINGS_KEY_STRING) || !checkPermissions(activity))
        {
            return false;
        }
        
        // The flag is set before onCreate and onStart, which both return early while it is false;
        // a second call returns false.
        if (!mIsInitialized)
        {
            mSettings = settings;
            mIsInitialized = true;
            
            this.onCreate(activity, null);
            this.onStart();
            
            return true;
        }
        
        return false;
    }
    
    /**
     * 确定广告是否已就绪
     * 
     * @param adSpace
     *            广告位的名字
     * 
     * @return 若模块可用且广告已就绪，则返回 {@code true}，否则返回 {@code false}
     */
    public boolean isAdReady(String adSpace)
    {
        Assert.assertNotNull(adSpace);
        Assert.assertFalse(adSpace.isEmpty());
        
        if (!mIsAvailable)
        {
            return false;
        }
        
        // Returns false while unavailable even if the library holds a ready ad.
        return FlurryAds.isAdReady(adSpace);
    }
    
    /**
     * 模块是否生效
     * 
     * @return 若生效，则返回 {@code true}，否则返回 {@code false}
     */
    public boolean isAvailable()
    {
        return mIsAvailable;
    }
    
    /**
     * 返回是否启用调试模式
     * 
     * @return 若启用，则返回 {@code true}，否则返回 {@code false}
     */
    public boolean isDebugMode()
    {
        return mIsDebugMode;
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
     * 记录事件
     * 
     * @param eventId
     *            事件ID
     * @return 若模块可用并已提交事件，则返回 {@code true}，否则返回 {@code false}
     */
    public boolean logEvent(String eventId)
    {
        Assert.assertNotNull(eventId);
        Assert.assertFalse(eventId.isEmpty());
        
        if (!mIsAvailable)
        {
            return false;
        }
        
        // Events sent while unavailable are dropped and reported by a false return.
        FlurryAgent.logEvent(eventId);
        
        return true;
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
        
        if (!mIsInitialized)
        {
            return;
        }
        
        mActivity = activity;
        
        // Debug mode can only switch logging on here; clearing it later does not switch logging
        // off.
        if (mIsDebugMode)
        {
            FlurryAgent.setLogEnabled(true);
        }
        
        // The ad listener is set before the agent starts, so no ad callback is missed.
        FlurryAds.setAdListener(mFlurryAdListener);
        
        // Uses the key stored by initialize.
        FlurryAgent.init(mActivity, mSettings.getString(SETTINGS_KEY_STRING));
    }
    
    /**
     * Activity回调方法
     * 
     */
    public void onDestroy()
    {
        // Unlike the other callbacks, this clears the activity even when not initialized.
        mActivity = null;
    }
    
    /**
     * Activity回调方法
     */
    public void onStart()
    {
        if (!mIsInitialized)
        {
            return;
        }
        
        // The session opens first, and only then is the module marked available.
        FlurryAgent.onStartSession(mActivity);
        
        mIsAvailable = true;
    }
    
    /**
     * Activity回调方法
     */
    public void onStop()
    {
        if (!mIsInitialized)
        {
            return;
        }
        
        // Availability is cleared before the session ends, so ad and event calls stop first.
        mIsAvailable = false;
        
        FlurryAgent.onEndSession(mActivity);
    }
    
    /**
     * 释放模块
     * 
     * @return 若释放成功，则返回 {@code true}，否则返回 {@code false}
     */
    public boolean release()
    {
        if (!mIsInitialized)
        {
            return false;
        }
        
        // onStop and onDestroy run before the flag is cleared, since onStop returns early once it
        // is false.
        this.onStop();
        this.onDestroy();
        
        mIsInitialized = false;
        mSettings = null;
        
        return true;
    }
    
    /**
     * 移除广告
     * 
     * @param adSpace
     *            广告位的名字
     * @param adLayout
     *            广告视图的引用
     * 
     * @return 若模块可用，则返回 {@code true}，否则返回 {@code false}
     */
    public boolean removeAd(String adSpace, ViewGroup adLayout)
    {
        Assert.assertNotNull(adSpace);
        Assert.assertFalse(adSpace.isEmpty());
        Assert.assertNotNull(adLayout);
        
        if (!mIsAvailable)
        {
            return false;
        }
        
        // Removes the ad using the activity stored by onCreate.
        FlurryAds.removeAd(mActivity, adSpace, adLayout);
        
        return true;
    }
    
    /**
     * 设置调试模式
     * 
     * @param debug
     *            若为 {@code true} 则开启调试模式，否则关闭调试模式
     */
    public void setDebugMode(boolean debug)
    {
        mIsDebugMode = debug;
    }
    
    public void setListener(FlurryListener listener)
    {
        mListener = listener;
    }
    
    /**
     * Forwards the library's ad callbacks to mListener when one is set; opened, exit, render and
     * video callbacks are ignored.
     */
    private FlurryAdListener mFlurryAdListener = new FlurryAdListener()
    {
        public void onAdClicked(String adSpace)
        {
            if (mListener != null)
            {
                mListener.onAdClicked(adSpace);
            }
        }
        
        public void onAdClosed(String adSpace)
        {
            if (mListener != null)
            {
                mListener.onAdClosed(adSpace);
            }
        }
        
        public void onAdOpened(String adSpace)
        {
        }
        
        public void onApplicationExit(String adSpace)
        {
        }
        
        public void onRenderFailed(String adSpace)
        {
        }
        
        public void onRendered(String adSpace)
        {
        }
        
        // Reports the ad as opened to the listener and always allows it to be shown.
        public boolean shouldDisplayAd(String adSpace, FlurryAdType adType)
        {
            if (mListener != null)
            {
                mListener.onAdOpened(adSpace);
            }
            
            return true;
        }
        
        public void onVideoCompleted(String adSpace)
        {
        }
        
        // Failure for an ad space, reported with false.
        public void spaceDidFailToReceiveAd(String adSpace)
        {
            if (mListener != null)
            {
                mListener.onAdReceive(false, adSpace);
            }
        }
        
        // Same callback as the immediate path in fetchAd, so the listener handles both in one
        // place.
        public void spaceDidReceiveAd(String adSpace)
        {
            if (mListener != null)
            {
                mListener.onAdReceive(true, adSpace);
            }
        }
    };
}
