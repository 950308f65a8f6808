/*
 * Wraps Google Mobile Ads as a shared module with one banner view and two interstitials, a regular
 * one and a cross-promotion one chosen by the parameter "CrossPromotion". initialize stores the
 * unit ids and banner size, then calls onCreate. onCreate builds each ad object whose id is
 * non-empty and gives the interstitials listeners that forward load, open and close events to
 * Native. loadBanner requests ads and reports results, while showBanner and hideBanner add the
 * AdView to the mainAd RelativeLayout or take it off again. onDestroy drops the ad objects and
 * blocks further calls until the next onCreate.
 */
package com.velbelia.modules;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.velbelia.application.Log;
import com.velbelia.application.Native;
import com.eightfloor.piratesolitaire3.paymium.mob.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;

import junit.framework.Assert;

public class AdMobWrapper extends Module implements AdInterface
{
	public static final String	NAME			= "AdMob";
	private static final String	TAG				= "PlayJinAdMobWrapper";

	/**
	 * Created on the first getInstance call and shared by every caller.
	 */
	private static AdMobWrapper	mInstance		= null;

	public static AdMobWrapper getInstance()
	{
		if (mInstance == null)
			mInstance = new AdMobWrapper();
		return mInstance;
	}

	private String					mBannerId;
	private String					mInterestitialId;
	private String					mCrossPromotionId;
	private boolean					mIsInitialized;
	/**
	 * Set at the end of onCreate and cleared by onDestroy; loadBanner, showBanner and hideBanner
	 * return early while it is false.
	 */
	private boolean					mIsAvailable;

	private Activity				mActivity;
	private AdView					mAdView;
	private AdSize					mBannerSize;
	/**
	 * Kept through onDestroy, so the next onCreate puts a new banner back into the layout if one
	 * was showing.
	 */
	private boolean 				mIsBannerShown;
	private InterstitialAd			mInterestitialAd;
	private InterstitialAd			mCrossPromotionAd;

	public boolean initialize(Activity activity, String bannerId,
			String bannerSize, String interestitialId,
			String crossPromotionId)
	{
		Assert.assertNotNull(activity);
		Assert.assertNotNull(bannerId);
		Assert.assertNotNull(bannerSize);
		Assert.assertNotNull(interestitialId);
		Assert.assertNotNull(crossPromotionId);

		// A second call returns false and leaves the stored ids unchanged.
		if (mIsInitialized)
			return false;

		Log.i(TAG, "AdMobWrapper.initialize()\n  bannerId: " + bannerId
				+ "\n  bannerSize: " + bannerSize + "\n  interestitialId: "
				+ interestitialId + "\n  crossPromotionId: " + crossPromotionId);

		mBannerId = bannerId;
		// Matching ignores case, so "smart_banner" gives SMART_BANNER; any unrecognised text falls
		// back to BANNER.
		if (bannerSize.equalsIgnoreCase("BANNER"))
		{
			mBannerSize = AdSize.BANNER;
		}
		else if (bannerSize.equalsIgnoreCase("LARGE_BANNER"))
		{
			mBannerSize = AdSize.LARGE_BANNER;
		}
		else if (bannerSize.equalsIgnoreCase("SMART_BANNER"))
		{
			mBannerSize = AdSize.SMART_BANNER;
		}
		else
		{
			mBannerSize = AdSize.BANNER;
		}
		mInterestitialId = interestitialId;
		mCrossPromotionId = crossPromotionId;

		mIsInitialized = true;
		Log.d(TAG, "AdMobWrapper.initialize(): Initialized.");

		onCreate(activity, null);

		return true;
	}

	@Override
	public void onCreate(Activity activity, Bundle bundle)
	{
		Assert.assertNotNull(activity);
		if (!mIsInitialized)
			return;

		mActivity = activity;

		// An empty banner id leaves mAdView null, so TOP and BOTTOM loads report failure.
		if (mBannerId != null && !mBannerId.isEmpty())
		{
			mAdView = new AdView(mActivity);
			mAdView.setAdSize(mBannerSize);
			mAdView.setAdUnitId(mBannerId);

			if (mIsBannerShown)
			{
				RelativeLayout layout = (RelativeLayout) mActivity
						.findViewById(R.id.mainAd);
				if (layout != null)
				{
		            // The banner fills the layout's width, wraps its height and is aligned to the
		            // top of the parent.
		            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		            layout.addView(mAdView, params);
				}
			}
		}

		if (mInterestitialId != null && !mInterestitialId.isEmpty())
		{
			mInterestitialAd = new InterstitialAd(mActivity);
			mInterestitialAd.setAdUnitId(mInterestitialId);

			mInterestitialAd.setAdListener(new AdListener()
			{
				@Override
				public void onAdClosed()
				{
					Log.i(TAG, "onAdClosed()");
					Native.onAdDidClose(NAME);
				}

				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					Log.i(TAG, "onAdFailedToLoad():\n  errorCode: " + errorCode);
					// Regular interstitial results carry an empty parameter, while cross-promotion
					// results carry "CrossPromotion", so Native can tell the two apart.
					Native.onAdResponse(NAME, 2, false, "");
				}

				@Override
				public void onAdLoaded()
				{
					Log.i(TAG, "onAdLoaded()");
					Native.onAdResponse(NAME, 2, true, "");
				}

				@Override
				public void onAdOpened()
				{
					Log.i(TAG, "onAdOpened()");
					Native.onAdDidOpen(NAME);
				}
			});
		}

		if (mCrossPromotionId != null && !mCrossPromotionId.isEmpty())
		{
			mCrossPromotionAd = new InterstitialAd(mActivity);
			mCrossPromotionAd.setAdUnitId(mCrossPromotionId);

			mCrossPromotionAd.setAdListener(new AdListener()
			{
				@Override
				public void onAdClosed()
				{
					Log.i(TAG, "onAdClosed()");
					Native.onAdDidClose(NAME);
				}

				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					Log.i(TAG, "onAdFailedToLoad():\n  errorCode: " + errorCode);
					Native.onAdResponse(NAME, 2, false, "CrossPromotion");
				}

				@Override
				public void onAdLoaded()
				{
					Log.i(TAG, "onAdLoaded()");
					Native.onAdResponse(NAME, 2, true, "CrossPromotion");
				}

				@Override
				public void onAdOpened()
				{
					Log.i(TAG, "onAdOpened()");
					Native.onAdDidOpen(NAME);
				}
			});
		}

		// Set even when every id was empty; the null checks in the load and show paths handle the
		// missing objects.
		mIsAvailable = true;
	}

	@Override
	public void onDestroy()
	{
		if (!mIsInitialized)
			return;

		// mIsInitialized stays true, so a later onCreate rebuilds the ads from the stored ids.
		mIsAvailable = false;
		mActivity = null;
		if (mAdView != null)
			mAdView.destroy();
		mAdView = null;
		mInterestitialAd = null;
		mCrossPromotionAd = null;
	}

	@Override
	public void showOffersWall()
	{
		// Does not need to implements
	}

	@Override
	public void showVideo(String parameter)
	{
		// Does not need to implements
	}

	@Override
	public void loadVideo(String parameter)
	{
		// Does not need to implements
	}

	@Override
	public void requestCoins()
	{
		// Does not need to implements
	}

	@Override
	public void loadBanner(BannerType bannerType, String parameter)
	{
		Log.i(TAG, "AdMobWrapper.loadBanner()\n  bannerType: "
				+ bannerType.name() + "\n  parameter: " + parameter);

		if (!mIsAvailable)
			return;

		AdRequest.Builder builder = new AdRequest.Builder();

		// Response ad types: 0 = bottom banner, 1 = top banner, 2 = fullscreen
		switch (bannerType)
		{
		case TOP:
			// A banner is reported as loaded as soon as loadAd is called, not when loading
			// finishes.
			if (mAdView == null)
			{
				Native.onAdResponse(NAME, 1, false, "");
				return;
			}
			mAdView.loadAd(builder.build());
			Native.onAdResponse(NAME, 1, true, "");

			break;
		case BOTTOM:
			if (mAdView == null)
			{
				Native.onAdResponse(NAME, 0, false, "");
				return;
			}
			mAdView.loadAd(builder.build());
			Native.onAdResponse(NAME, 0, true, "");
			break;
		case FULLSCREEN:
			// The parameter must not be null for full-screen requests, since equals is called on
			// it.
			if (parameter.equals("CrossPromotion"))
			{
				if (mCrossPromotionAd == null)
				{
					Native.onAdResponse(NAME, 2, false, "CrossPromotion");
					return;
				}
				// An interstitial that is already loaded is reported at once without a new
				// request; otherwise the listener reports the result later.
				if (mCrossPromotionAd.isLoaded())
				{
					Native.onAdResponse(NAME, 2, true, "CrossPromotion");
					return;
				}
				mCrossPromotionAd.loadAd(builder.build());
			}
			else
			{
				// AdColony network extras are added only to regular interstitial requests.
				builder.addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build());
				if (mInterestitialAd == null)
				{
					Native.onAdResponse(NAME, 2, false, "");
					return;
				}
				if (mInterestitialAd.isLoaded())
				{
					Native.onAdResponse(NAME, 2, true, "");
					return;
				}
				mInterestitialAd.loadAd(builder.build());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void showBanner(BannerType bannerType, String parameter)
	{
		Log.i(TAG, "AdMobWrapper.showBanner()\n  bannerType: "
				+ bannerType.name());

		if (!mIsAvailable)
			return;

		if (bannerType == BannerType.FULLSCREEN)
		{
			// A full-screen ad that is missing or not yet loaded is skipped without any response
			// to Native.
			if (parameter.equals("CrossPromotion"))
			{
				if ((mCrossPromotionAd == null) || !mCrossPromotionAd.isLoaded())
					return;
				mCrossPromotionAd.show();
			}
			else
			{
				if ((mInterestitialAd == null) || !mInterestitialAd.isLoaded())
					return;
				mInterestitialAd.show();
			}

			return;
		}

		// TOP and BOTTOM both attach the same view; a banner already on screen is not added a
		// second time.
		if ((mAdView == null) || mIsBannerShown)
			return;

		RelativeLayout layout = (RelativeLayout) mActivity
				.findViewById(R.id.mainAd);
		if (layout != null)
		{
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
	        layout.addView(mAdView, params);
		}

		// Set even when the mainAd layout is not found, so the banner then counts as shown.
		mIsBannerShown = true;
	}

	@Override
	public void hideBanner(BannerType bannerType, String parameter)
	{
		Log.i(TAG, "AdMobWrapper.hideBanner()\n  bannerType: " + bannerType.name());

		if (!mIsAvailable)
			return;

		// The banner type is ignored here, so only the attached AdView is ever removed and
		// interstitials cannot be hidden.
		if ((mAdView == null) || !mIsBannerShown)
			return;

		RelativeLayout layout = (RelativeLayout) mActivity
				.findViewById(R.id.mainAd);
		if (layout != null)
		{
			layout.removeView(mAdView);
		}

		mIsBannerShown = false;
	}
}
