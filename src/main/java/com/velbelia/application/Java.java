/*
 * Exposes static entry points that drive the ad, analytics and store modules held in
 * ModuleManager, plus getters for application data, URL opening and exit. Most methods copy their
 * arguments into finals and hand an anonymous Runnable to UIRunnable.run, which passes it to
 * ActivityMain.mActivity.runOnUiThread. The work runs inline when the caller is already on the UI
 * thread and is posted otherwise, and no result is reported back through these void methods. The
 * initializers register a wrapper under a fixed name only after its initialize succeeds. Later ad,
 * analytics and store calls look modules up by that name and do nothing when find returns null.
 * The getters instead read Application fields directly on the calling thread.
 */
package com.velbelia.application;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;

import com.velbelia.modules.AdColonyWrapper;
import com.velbelia.modules.AdInterface;
import com.velbelia.modules.AdInterface.BannerType;
import com.velbelia.modules.AdMobWrapper;
import com.velbelia.modules.AnalyticsInterface;
import com.velbelia.modules.ChartboostWrapper;
import com.velbelia.modules.FlurryWrapper;
import com.velbelia.modules.FyberWrapper;
import com.velbelia.modules.GooglePlayWrapper;
import com.velbelia.modules.MillennialMediaWrapper;
import com.velbelia.modules.ModuleManager;
import com.velbelia.modules.StoreInterface;
import com.velbelia.modules.UnityAdsWrapper;

import java.util.HashMap;

// Class used for trigger Java code from native
public class Java 
{
    public static void adHideAd(String provider, int type, String parameter)
    {
        // Final copies let the anonymous Runnable capture the arguments; every posting method
        // below uses the same pattern.
        final String tempProvider = provider;
        final int tempType = type;
        final String tempParameter = parameter;
        
        // If ActivityMain.mActivity is null, UIRunnable.run returns false without running
        // anything, and that boolean is ignored here, so the request is silently dropped.
        new UIRunnable(ActivityMain.mActivity, 
        		new Runnable(){
        			public void run()
        			{
        			    // When find returns null the request is dropped. A name bound to a module
        			    // that does not implement AdInterface makes this cast throw
        			    // ClassCastException on the UI thread.
        			    AdInterface ai = (AdInterface)ModuleManager.instance().find(tempProvider);
        			        
        			    if (ai != null)
        			    {
        			    	// type selects the banner: 0 is bottom, 1 is top, 2 is fullscreen, and
        			    	// any other value matches no case, so nothing is hidden. For example,
        			    	// adHideAd("AdMob", 1, p) calls hideBanner(BannerType.TOP, p) on the
        			    	// module registered as "AdMob".
        			    	switch (tempType)
        			    	{
        			    		case 0:
        			    		{
        		        		    ai.hideBanner(BannerType.BOTTOM, tempParameter);
        			    			break;
        			    		}
        			    		
        			    		case 1:
        			    		{
        		        	    ai.hideBanner(BannerType.TOP, tempParameter);
        			    			break;
        			    		}
        			    		
        			    		case 2:
        			    		{
        		                ai.hideBanner(BannerType.FULLSCREEN, tempParameter);
        			    			break;
        			    		}
        			    	}
        			    }
        			}
        		}).run();
    }
    
    /**
     * The app id and zone ids travel to the wrapper in one Bundle under APP_ID and ZONE_IDS. The
     * zoneIDs array goes in by reference, not as a copy made here.
     */
    public static void adInitializeAdColony(String appID, String[] zoneIDs)
    {
        final String tempAppID = appID;
        final String[] tempZoneIDs = zoneIDs;
        
        new UIRunnable(ActivityMain.mActivity, 
                new Runnable(){
                    public void run()
                    {
                    	// Skipping when "AdColony" is already registered turns repeat calls into
                    	// no-ops after a success. After a failed initialize nothing is registered,
                    	// so a later call tries again.
                    	if (ModuleManager.instance().find("AdColony") == null)
                    	{
                    		AdColonyWrapper wrapper = AdColonyWrapper.getInstance();
                    		
                    		// getInstance can yield null; in that case nothing is initialized or
                    		// registered.
                    		if (wrapper != null)
                    		{
                    			Bundle info = new Bundle();
                    			info.putString("APP_ID", tempAppID);
                    			info.putStringArray("ZONE_IDS", tempZoneIDs);
                    			
                    			if (wrapper.initialize(ActivityMain.mActivity, info) == true)
                    			{
                    				ModuleManager.instance().Add("AdColony", wrapper);
                    			}
                    		}
                    	}
                    }
                }).run();
    }
    
    /**
     * AdMob gets its ids as separate arguments rather than a Bundle, in this order: banner id,
     * banner size, interstitial id, cross-promotion id. The same register-once-on-success pattern
     * as adInitializeAdColony applies.
     */
    public static void adInitializeAdMob(String bannerId, String bannerSize, String interestitialBanner, String crossPromotionBanner)
    {
        final String tempBannerId = bannerId;
        final String tempBannerSize = bannerSize;
        final String tempInterestitialBanner = interestitialBanner;
        final String tempCrossPromotionBanner = crossPromotionBanner;
        
        new UIRunnable(ActivityMain.mActivity, 
                new Runnable(){
                    public void run()
                    {
                    	if (ModuleManager.instance().find("AdMob") == null)
                    	{
                    		AdMobWrapper wrapper = AdMobWrapper.getInstance();
                    		
                    		if (wrapper != null)
                    		{
                    			if (wrapper.initialize(ActivityMain.mActivity, tempBannerId, tempBannerSize, tempInterestitialBanner, tempCrossPromotionBanner) == true)
                    			{
                    				ModuleManager.instance().Add("AdMob", wrapper);
                    			}
                    		}
                    	}
                    }
                }).run();
    }

    /**
     * This is the same register-once-on-success pattern, with the app id and signature passed in a
     * Bundle under APP_ID and APP_SIGNATURE.
     */
    public static void adInitializeChartboost(String appID, String appSignature)
    {
        final String tempAppID = appID;
        final String tempAppSignature = appSignature;
        
        new UIRunnable(ActivityMain.mActivity, 
                new Runnable(){
                    public void run()
                    {
                    	if (ModuleManager.instance().find("Chartboost") == null)
                    	{
                    		ChartboostWrapper wrapper = ChartboostWrapper.getInstance();
                    		
                    		if (wrapper != null)
                    		{
                    			Bundle info = new Bundle();
                    			info.putString("APP_ID", tempAppID);
                    			info.putString("APP_SIGNATURE", tempAppSignature);
                    			
                    			if (wrapper.initialize(ActivityMain.mActivity, info) == true)
                    			{
                    				ModuleManager.instance().Add("Chartboost", wrapper);
                    			}
                    		}
                    	}
                    }
                }).run();
    }
    
    /**
     * Flurry is initialized with the API key alone, and its ad spaces are then added one per
     * banner type.
     */
    public static void adInitializeFlurry(String apiKey, String adSpaceBannerBottom, String adSpaceBannerTop, String adSpaceFullscreen)
    {
        final String tempApiKey = apiKey;
        final String tempAdSpaceBannerBottom = adSpaceBannerBottom;
        final String tempAdSpaceBannerTop = adSpaceBannerTop;
        final String tempAdSpaceFullscreen = adSpaceFullscreen;
        
        new UIRunnable(ActivityMain.mActivity,
        		new Runnable(){
        			public void run()
        			{
        				if (ModuleManager.instance().find("Flurry") == null)
        				{
        					FlurryWrapper flurry = FlurryWrapper.getInstance();
        					
        					if (flurry != null)
        					{
        						if (flurry.initialize(ActivityMain.mActivity, tempApiKey) == true)
        						{
        							ModuleManager.instance().Add("Flurry", flurry);
        						}
        						
        						// An ad space is added only for a non-null, non-empty id, so
        						// passing "" for the top banner leaves TOP without an ad space.
        						// These calls depend only on getInstance having returned a
        						// wrapper, not on the result of initialize.
        						if (tempAdSpaceBannerBottom != null && !tempAdSpaceBannerBottom.isEmpty())
        							flurry.addAdSpace(BannerType.BOTTOM, tempAdSpaceBannerBottom);
        	        			
        						if (tempAdSpaceBannerTop != null && !tempAdSpaceBannerTop.isEmpty())
        							flurry.addAdSpace(BannerType.TOP, tempAdSpaceBannerTop);
        	        			
        						if (tempAdSpaceFullscreen != null && !tempAdSpaceFullscreen.isEmpty())
        							flurry.addAdSpace(BannerType.FULLSCREEN, tempAdSpaceFullscreen);
        					}
        				}
        			}
        		}).run();
    }
    
    /**
     * The wrapper is registered under MillennialMediaWrapper.TAG rather than a literal, so later
     * ad calls must pass exactly the string that constant holds.
     */
    public static void adInitializeMillennialMedia(String apid)
    {
    	final String tempAPID = apid;

        new UIRunnable(ActivityMain.mActivity,
        		new Runnable(){
        			public void run()
        			{
        				if (ModuleManager.instance().find(MillennialMediaWrapper.TAG) == null)
        				{
        					MillennialMediaWrapper millennialMedia = MillennialMediaWrapper.getInstance();
        					
        					if (millennialMedia != null)
        					{
        						Bundle info = new Bundle();
        						info.putString("APID", tempAPID);
        						
        						if (millennialMedia.initialize(ActivityMain.mActivity, info) == true)
        						{
        							ModuleManager.instance().Add(MillennialMediaWrapper.TAG, millennialMedia);
        						}
        					}
        				}
        			}
        		}).run();
    }
    
    /**
     * FyberWrapper is registered under the name "SponsorPay", so ad and offer-wall calls for it
     * must use "SponsorPay" as the provider. appID and securityToken go to initialize as separate
     * arguments.
     */
    public static void adInitializeSponsorPay(String appID, String securityToken)
    {
        final String tempAppID = appID;
        final String tempSecurityToken = securityToken;
        
        new UIRunnable(ActivityMain.mActivity, 
        		new Runnable(){
        			public void run()
        			{
        				if (ModuleManager.instance().find("SponsorPay") == null)
        				{
        					FyberWrapper sponsorPay = FyberWrapper.getInstance();
        					
        					if (sponsorPay != null)
        					{
        						if (sponsorPay.initialize(ActivityMain.mActivity, tempAppID, tempSecurityToken) == true)
        						{
        							ModuleManager.instance().Add("SponsorPay", sponsorPay);
        						}
        					}
        				}
        			}
        		}).run();
    }
    
    /**
     * The wrapper is registered under UnityAdsWrapper.TAG, with the game id carried in the Bundle
     * under "GameID".
     */
    public static void adInitializeUnityAds(String gameID)
    {
        final String tempGameID = gameID;

        new UIRunnable(ActivityMain.mActivity,
        		new Runnable(){
        			public void run()
        			{
        				if (ModuleManager.instance().find(UnityAdsWrapper.TAG) == null)
        				{
        					UnityAdsWrapper unityAds = UnityAdsWrapper.getInstance();
        					
        					if (unityAds != null)
        					{
        						Bundle info = new Bundle();
        						info.putString("GameID", tempGameID);
        						
        						if (unityAds.initialize(ActivityMain.mActivity, info) == true)
        						{
        							ModuleManager.instance().Add(UnityAdsWrapper.TAG, unityAds);
        						}
        					}
        				}
        			}
        		}).run();
    }
    
    /**
     * The type mapping is the same as in adHideAd (0 bottom, 1 top, 2 fullscreen, other values
     * ignored), but here it calls loadBanner on the named AdInterface module.
     */
    public static void adLoadAd(String provider, int type, String parameter)
    {
        final String tempProvider = provider;
        final int tempType = type;
        final String tempParameter = parameter;
        
        new UIRunnable(ActivityMain.mActivity, 
        		new Runnable(){
        			public void run()
        			{
        			    AdInterface ai = (AdInterface)ModuleManager.instance().find(tempProvider);
        			        
        			    if (ai != null)
        			    {
        			    	switch (tempType)
        			    	{
        			    		case 0:
        			    		{
        			    			ai.loadBanner(BannerType.BOTTOM, tempParameter);
        			    			break;
        			    		}
        			    		
        			    		case 1:
        			    		{
        		        		    ai.loadBanner(BannerType.TOP, tempParameter);
        			    			break;
        			    		}
        			    		
        			    		case 2:
        			    		{
        		        		    ai.loadBanner(BannerType.FULLSCREEN, tempParameter);
        			    			break;
        			    		}
        			    	}
        			    }
        			}
        		}).run();
    }
    
    /**
     * Forwards parameter unchanged to loadVideo. Video requests take no type argument, unlike
     * banner requests.
     */
    public static void adLoadVideoAd(String provider, String parameter)
    {
        final String tempProvider = provider;
        final String tempParameter = parameter;
    	
        new UIRunnable(ActivityMain.mActivity,
        		new Runnable(){
        			public void run()
        			{
        			    AdInterface ai = (AdInterface)ModuleManager.instance().find(tempProvider);
        			        
        			    if (ai != null)
        			    {
        	                ai.loadVideo(tempParameter);
        			    }
        			}
        		}).run();
    }
    
    /**
     * Calls requestCoins with no arguments on the named AdInterface module; nothing happens when
     * the provider is not registered.
     */
    public static void adRequestCoins(String provider)
    {
        final String tempProvider = provider;
        
        new UIRunnable(ActivityMain.mActivity,
        		new Runnable(){
        			public void run()
        			{
        			    AdInterface ai = (AdInterface)ModuleManager.instance().find(tempProvider);
        			        
        			    if (ai != null)
        			    {
        			    	ai.requestCoins();
        			    }
        			}
        		}).run();
    }
    
    /**
     * The type mapping is the same as in adHideAd, calling showBanner. For example,
     * adShowAd("Chartboost", 2, p) calls showBanner(BannerType.FULLSCREEN, p).
     */
    public static void adShowAd(String provider, int type, String parameter)
    {
        final String tempProvider = provider;
        final int tempType = type;
        final String tempParameter = parameter;
        
        new UIRunnable(ActivityMain.mActivity, 
        		new Runnable(){
        			public void run()
        			{
        			    AdInterface ai = (AdInterface)ModuleManager.instance().find(tempProvider);
        			        
        			    if (ai != null)
        			    {
        			    	switch (tempType)
        			    	{
        			    		case 0:
        			    		{
        		        		    ai.showBanner(BannerType.BOTTOM, tempParameter);
        			    			break;
        			    		}
        			    		
        			    		case 1:
        			    		{
        		        	    ai.showBanner(BannerType.TOP, tempParameter);
        			    			break;
        			    		}
        			    		
        			    		case 2:
        			    		{
        		                ai.showBanner(BannerType.FULLSCREEN, tempParameter);
        			    			break;
        			    		}
        			    	}
        			    }
        			}
        		}).run();
    }
    
    /**
     * Calls showOffersWall on the named module; the provider name must match the one used at
     * registration, such as "SponsorPay".
     */
    public static void adShowOffersWall(String provider)
    {
        final String tempProvider = provider;
        
        new UIRunnable(ActivityMain.mActivity,
        		new Runnable(){
        			public void run()
        			{
        			    AdInterface ai = (AdInterface)ModuleManager.instance().find(tempProvider);
        			        
        			    if (ai != null)
        			    {
        			    	ai.showOffersWall();
        			    }
        			}
        		}).run();
    }
    
    /**
     * Only calls showVideo. Whether adLoadVideoAd must run first is left to the module.
     */
    public static void adShowVideoAd(String provider, String parameter)
    {
        final String tempProvider = provider;
        final String tempParameter = parameter;
        
        new UIRunnable(ActivityMain.mActivity, 
        		new Runnable(){
        			public void run()
        			{
        			    AdInterface ai = (AdInterface)ModuleManager.instance().find(tempProvider);
        			        
        			    if (ai != null)
        			    {
        			    	ai.showVideo(tempParameter);
        			    }
        			}
        		}).run();
    }
    
    /**
     * The provider must be bound to a module that implements AnalyticsInterface, or the cast
     * throws ClassCastException on the UI thread.
     */
    public static void analyticsLogEvent(String provider, String event)
    {
    	final String tempProvider = provider;
    	final String tempEvent = event;
    	
    	new UIRunnable(ActivityMain.mActivity, 
    			new Runnable(){
    				public void run()
    				{
    					AnalyticsInterface ai = (AnalyticsInterface)ModuleManager.instance().find(tempProvider);
    					
    					if (ai != null)
    					{
    						ai.logEvent(tempEvent);
    					}
    				}
    			}).run();
    }
    
    /**
     * The map is captured by reference, so any change the caller makes before the UI thread runs
     * the task is what logEvent receives.
     */
    public static void analyticsLogEvent(String provider, String event, HashMap<String, String> parameters)
    {
    	final String tempProvider = provider;
    	final String tempEvent = event;
    	final HashMap<String, String> tempParameters = parameters;
    	
    	new UIRunnable(ActivityMain.mActivity, 
    			new Runnable(){
    				public void run()
    				{
    					AnalyticsInterface ai = (AnalyticsInterface)ModuleManager.instance().find(tempProvider);
    					
    					if (ai != null)
    					{
    						ai.logEvent(tempEvent, tempParameters);
    					}
    				}
    			}).run();
    }
    
    /**
     * Posted like the other calls, so when invoked off the UI thread this returns before the
     * process ends.
     */
    public static void exit()
    {
    	new UIRunnable(ActivityMain.mActivity, 
    			new Runnable(){
    				public void run()
    				{
                        // finish is only requested here. System.exit(0) then ends the process at
                        // once with status 0, so lifecycle callbacks that finish would schedule
                        // may not get to run.
                        ActivityMain.mActivity.finish();
    			        System.exit(0);
    				}
    			}).run();
    }
    
    /**
     * Unlike the methods above, the getters run on the calling thread and return Application's
     * static fields as they are at that moment. getOBBList hands back the same array Application
     * holds, not a copy.
     */
    public static AssetManager getAssetManager()
    {
        return Application.mAssetManager;
    }
    
    public static String getExternalDataPath()
    {
        return Application.mExternalStoragePath;
    }
    
    public static String getInternalDataPath()
    {
        return Application.mInternalStoragePath;
    }
    
    public static String getLanguage()
    {
        return Application.mLanguage;
    }
    
    public static String[] getOBBList()
    {
        return Application.mOBBList;
    }
    
    /**
     * Opens the URL in whichever app handles ACTION_VIEW for it. Uri.parse does not validate the
     * string. When no app handles it, nothing opens.
     */
    public static void openURL(String url)
    {
        final String tempURL = url;

        new UIRunnable(ActivityMain.mActivity, 
                new Runnable(){
                    public void run()
                    {
                        Uri uri = Uri.parse(tempURL);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try
                        {
                            // Launching from an Activity context means FLAG_ACTIVITY_NEW_TASK is
                            // not required for startActivity.
                            ActivityMain.mActivity.startActivity(intent);
                        }
                        catch(ActivityNotFoundException e)
                        {
                            // The failure is only printed to the stack trace; the caller gets no
                            // signal.
                            e.printStackTrace();
                        }
                    }
                }).run();
    }
    
    /**
     * Delegates registration to AmazonAppstoreInitializer on the UI thread and takes no key,
     * unlike storeInitializeGooglePlay.
     */
    public static void storeInitializeAmazonAppstore()
    {
        new UIRunnable(ActivityMain.mActivity, new AmazonAppstoreInitializer()).run();
    }
    
    /**
     * The wrapper is registered under "GooglePlay" only after initialize succeeds with the given
     * key. That is the name the store methods below try first.
     */
    public static void storeInitializeGooglePlay(String base64EncodedPublicKey)
    {
        final String tempBase64EncodedPublicKey = base64EncodedPublicKey;

        new UIRunnable(ActivityMain.mActivity, 
                new Runnable(){
                    public void run()
                    {
                    	if (ModuleManager.instance().find("GooglePlay") == null)
                    	{
                    		GooglePlayWrapper wrapper = GooglePlayWrapper.getInstance();
                    		
                    		if (wrapper != null)
                    		{
                    			if (wrapper.initialize(ActivityMain.mActivity, tempBase64EncodedPublicKey) == true)
                    			{
                    				ModuleManager.instance().Add("GooglePlay", wrapper);
                    			}
                    		}
                    	}
                    }
                }).run();
    }
    
    /**
     * productIDs and consumables are passed through as given, with no check on their lengths or on
     * null. The array references are captured, not copied.
     */
    public static void storeLoadProducts(String[] productIDs, boolean[] consumables)
    {
        final String[] tempProductIDs = productIDs;
        final boolean[] tempConsumables = consumables;
        
        new UIRunnable(ActivityMain.mActivity, 
                new Runnable(){
                    public void run()
                    {
                    	// GooglePlay takes precedence, and AmazonAppstore is used only when no
                    	// "GooglePlay" module is registered. For example, with only Amazon
                    	// initialized, the first find returns null and Amazon's loadProducts
                    	// receives the arrays. With neither registered, the call is dropped.
                    	StoreInterface si = (StoreInterface)ModuleManager.instance().find("GooglePlay");
                    	
                    	if (si == null)
                    		si = (StoreInterface)ModuleManager.instance().find("AmazonAppstore");
                    	
                        if (si != null)
                        {
                            si.loadProducts(tempProductIDs, tempConsumables);
                        }
                    }
                }).run();
    }
    
    /**
     * Uses the same GooglePlay-then-AmazonAppstore selection as storeLoadProducts, for a single
     * product and its consumable flag.
     */
    public static void storePurchaseProduct(String productID, boolean consumable)
    {
        final String tempProductID = productID;
        final boolean tempConsumable = consumable;
        
        new UIRunnable(ActivityMain.mActivity, 
                new Runnable(){
                    public void run()
                    {
                    	StoreInterface si = (StoreInterface)ModuleManager.instance().find("GooglePlay");
                    	
                    	if (si == null)
                    		si = (StoreInterface)ModuleManager.instance().find("AmazonAppstore");
                    	
                        if (si != null)
                        {
                        	si.purchaseProduct(tempProductID, tempConsumable);
                        }
                    }
                }).run();
    }
    
    /**
     * Uses the same GooglePlay-then-AmazonAppstore selection; restorePurchases takes no arguments.
     */
    public static void storeRestorePurchases()
    {
        new UIRunnable(ActivityMain.mActivity, 
                new Runnable(){
                    public void run()
                    {
                    	StoreInterface si = (StoreInterface)ModuleManager.instance().find("GooglePlay");
                    	
                    	if (si == null)
                    		si = (StoreInterface)ModuleManager.instance().find("AmazonAppstore");
                    	
                        if (si != null)
                        {
                        	si.restorePurchases();
                        }
                    }
                }).run();
    }
}
