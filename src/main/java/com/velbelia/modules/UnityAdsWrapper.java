/*
 * Connects Unity Ads videos to the ad interface. initialize reads the game id from its Bundle,
 * marks the wrapper initialized and calls onCreate, which starts Unity Ads with a listener that
 * reports each video's start and finish to Native under the UnityAds tag. loadVideo reports a
 * placement's readiness to Native, and showVideo shows a video only while an activity is held and
 * the placement is ready. onDestroy drops the activity, so showVideo then returns without showing.
 */
package com.velbelia.modules;

import android.app.Activity;
import android.os.Bundle;

import com.velbelia.application.Log;
import com.velbelia.application.Native;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import junit.framework.Assert;

/**
 * Wraps Unity Ads videos as one ad module behind a single shared instance. A placement string is
 * passed to Unity Ads unchanged.
 */
public class UnityAdsWrapper extends Module implements AdInterface
{
	public static final String			TAG				= "UnityAds";

	/**
	 * Created on the first getInstance call and kept afterwards, so every caller shares one game
	 * id and one activity.
	 */
	private static UnityAdsWrapper		mInstance		= null;

	public static UnityAdsWrapper getInstance()
	{
		if (mInstance == null)
			mInstance = new UnityAdsWrapper();
		return mInstance;
	}

	private String						mGameId;
	private boolean						mIsInitialized;

	private Activity					mActivity;

	public boolean initialize(Activity activity, Bundle args)
	{
		Assert.assertNotNull(activity);
		Assert.assertNotNull(args);

		// A second call returns false without reading its Bundle, so the first game id stays in
		// use.
		if (mIsInitialized)
			return false;

		Log.i(TAG, "initialize()");

		mGameId = args.getString("GameID");
		// Without the key the wrapper stays uninitialized, and onCreate and onDestroy keep
		// returning at once.
		if (mGameId == null)
		{
			Log.e(TAG, "initialize(): GameID is not found!");
			return false;
		}
		Log.i(TAG, "\n  gameId: " + mGameId);

		// Must be set before calling onCreate, which does nothing while this is false.
		mIsInitialized = true;

		onCreate(activity, null);

		return true;
	}

	@Override
	public void onCreate(Activity activity, Bundle bundle)
	{
		Assert.assertNotNull(activity);
		// Lifecycle calls that come before a successful initialize are ignored; each later
		// onCreate starts Unity Ads again with the activity it is given.
		if (!mIsInitialized)
			return;

		mActivity = activity;

		UnityAds.initialize(mActivity, mGameId, new IUnityAdsListener()
		{
			@Override
			public void onUnityAdsStart(String placementId)
			{
				Log.d(TAG, "onUnityAdsStart()");
				Native.onAdDidOpen(TAG);
			}

			@Override
			public void onUnityAdsFinish(String placementId)
			{
				Log.d(TAG, "onUnityAdsFinish()");
				Native.onAdDidClose(TAG);
			}
		});
	}

	@Override
	public void onDestroy()
	{
		if (!mIsInitialized)
			return;

		mActivity = null;
	}

	@Override
	public void showOffersWall()
	{
		// Does not need to implements
	}

	@Override
	public void showVideo(String placement)
	{
		Log.i(TAG, "showVideo(): \n  parameter:" + placement);

		if (mActivity == null || !UnityAds.isReady(placement))
			return;

		UnityAds.show(mActivity, placement);
	}

	@Override
	public void hideBanner(BannerType bannerType, String parameter)
	{
		// Does not need to implements
	}

	@Override
	public void loadBanner(BannerType bannerType, String parameter)
	{
		// Does not need to implements
	}

	@Override
	public void loadVideo(String placement)
	{
		Log.i(TAG, "loadVideo(): \n  parameter:" + placement);

		// Only reports whether the placement is ready now; it starts no loading.
		Native.onAdVideoResponse(TAG, UnityAds.isReady(placement), placement);
	}

	@Override
	public void requestCoins()
	{
		// Does not need to implements
	}

	@Override
	public void showBanner(BannerType bannerType, String parameter)
	{
		// Does not need to implements
	}
}
