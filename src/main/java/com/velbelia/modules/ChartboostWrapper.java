/*
 * Adapts an interstitial ad library to the app's ad interface. initialize reads the app id and
 * signature from a Bundle, checks network permissions and then calls onCreate, onStart and
 * onResume itself. Each lifecycle method does nothing until mIsInitialized is set. onCreate
 * installs a delegate that sets the GL view's pause flag while an interstitial is shown and
 * reports open, close and load failures to Native. mIsAvailable follows resume and pause, and
 * mIsAdRequested blocks a second showInterstitial while one is in flight.
 */
package com.velbelia.modules;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.velbelia.application.GLSurfaceView;
import com.velbelia.application.Log;
import com.velbelia.application.Native;

import junit.framework.Assert;

public class ChartboostWrapper extends Module implements AdInterface
{
	public static final String TAG = "Chartboost";

	private static ChartboostWrapper mInstance = null;

	private Activity mActivity;

	private ChartboostDelegate mChartboostDelegate;

	private String mAppId;
	private String mAppSignature;
	private boolean mIsInitialized;

	private boolean mIsAdRequested;
	private boolean mIsAvailable;

	/**
	 * Returns false at the first denied permission, checking network state before internet, so
	 * only that first denial is logged.
	 */
	public static boolean checkPermissions(Activity activity)
	{
		Assert.assertNotNull(activity);

		boolean result = true;

		if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED)
		{
			result = false;

			Log.e(TAG, "checkPermissions(): " + Manifest.permission.ACCESS_NETWORK_STATE + " is denied!");
		}
		else if (activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED)
		{
			result = false;

			Log.e(TAG, "checkPermissions(): " + Manifest.permission.INTERNET + " is denied!");
		}

		return result;
	}

	public static ChartboostWrapper getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new ChartboostWrapper();
		}

		return mInstance;
	}

	@Override
	public void hideBanner(BannerType bannerType, String parameter)
	{
	}

	/**
	 * Returns true only on the call that actually initializes. A repeat call after success returns
	 * false without doing anything, as does a missing APP_ID, a missing APP_SIGNATURE or a denied
	 * permission.
	 */
	public boolean initialize(Activity activity, Bundle extra)
	{
		Assert.assertNotNull(activity);
		Assert.assertNotNull(extra);

		boolean result = false;

		if (!mIsInitialized)
		{
			Log.i(TAG, "initialize()");

			mAppId = extra.getString("APP_ID");

			if (mAppId == null)
			{
				Log.e(TAG, "initialize(): APP_ID is not found!");
			}
			else
			{
				Log.i(TAG, "\n  appId: " + mAppId);

				mAppSignature = extra.getString("APP_SIGNATURE");

				if (mAppSignature == null)
				{
					Log.e(TAG, "initialize(): APP_SIGNATURE is not found!");
				}
				else
				{
					Log.i(TAG, "\n  appSignature: <hidden>");

					if (checkPermissions(activity))
					{
						// The flag must be set before the lifecycle calls below, because each of
						// them returns immediately while it is false.
						mIsInitialized = true;
						result = true;

						// onCreate stores mActivity, which onStart and onResume then pass to the
						// library, so this call order matters.
						onCreate(activity, null);
						onStart();
						onResume();
					}
				}
			}
		}

		return result;
	}

	@Override
	public void loadBanner(BannerType bannerType, String location)
	{
		// While paused or never resumed, a failure is reported with code 2, the same value
		// FlurryWrapper sends for FULLSCREEN.
		if (!mIsAvailable)
		{
			Native.onAdResponse(ChartboostWrapper.TAG, 2, false, location);
		}
		else
		{
			if (location == null || location.isEmpty())
			{
				location = "Default";
			}

			// No ad is fetched here. When no interstitial is in flight, success is reported at
			// once and the real request happens in showBanner; while one is in flight, nothing is
			// reported.
			if (!mIsAdRequested)
			{
				Log.i(TAG, "loadBanner():"
					+ "\n  bannerType: " + bannerType.name()
					+ "\n  parameter: " + location);

				Native.onAdResponse(ChartboostWrapper.TAG, 2, true, location);
			}
		}
	}

	@Override
	public void loadVideo(String string) {

	}

	@Override
	public boolean onBackPressed()
	{
		// Before initialization the back press is never consumed.
		return mIsInitialized ? Chartboost.onBackPressed() : false;
	}

	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		Assert.assertNotNull(activity);

		if (mIsInitialized)
		{
			mActivity = activity;

			// A new delegate is built on each onCreate, replacing the one that onDestroy cleared.
			mChartboostDelegate = new ChartboostDelegate()
			{
				@Override
				public boolean shouldDisplayInterstitial(String location)
				{
					return true;
				}
				@Override
				public boolean shouldRequestInterstitial(String location)
				{
					return true;
				}

				@Override
				public void didDisplayInterstitial(String location)
				{
					Log.i(TAG, "didDisplayInterstitial():"
						+ "\n  location: " + location);

					// Sets the shared pause flag on the GL view while the interstitial is on
					// screen; didCloseInterstitial clears it again.
					GLSurfaceView.mIsPaused = true;

					Native.onAdDidOpen(ChartboostWrapper.TAG);
				}

				@Override
				public void didCloseInterstitial(String location)
				{
					// Clearing the in-flight flag lets the next showBanner call request another
					// interstitial.
					mIsAdRequested = false;

					Log.i(TAG, "didCloseInterstitial():"
						+ "\n  location: " + location);

					GLSurfaceView.mIsPaused = false;

					Native.onAdDidClose(ChartboostWrapper.TAG);
				}

				@Override
				public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
				{
					// A load failure also clears the flag, so a failed request does not block
					// later ones.
					mIsAdRequested = false;

					Log.i(TAG, "didFailToLoadInterstitial():"
						+ "\n  location: " + location
						+ "\n  error: " + error.name());

					Native.onAdResponse(ChartboostWrapper.TAG, 2, false, location);
				}
			};

			Chartboost.startWithAppId(activity, mAppId, mAppSignature);
			Chartboost.setLoggingLevel(CBLogging.Level.NONE);
			Chartboost.setDelegate(mChartboostDelegate);
			Chartboost.onCreate(activity);
		}
	}

	public void onDestroy()
	{
		if (mIsInitialized)
		{
			Chartboost.onDestroy(mActivity);

			// Drops the references to the destroyed activity and delegate; the next onCreate sets
			// both again.
			mActivity = null;
			mChartboostDelegate = null;
		}
	}

	public void onPause()
	{
		if (mIsInitialized)
		{
			Chartboost.onPause(mActivity);

			// Pause and resume gate loadBanner and showBanner through this flag.
			mIsAvailable = false;
		}
	}

	public void onResume()
	{
		if (mIsInitialized)
		{
			Chartboost.onResume(mActivity);

			mIsAvailable = true;
		}
	}

	public void onStart()
	{
		if (mIsInitialized)
		{
			Chartboost.onStart(mActivity);
		}
	}

	public void onStop()
	{
		if (mIsInitialized)
		{
			Chartboost.onStop(mActivity);
		}
	}

	@Override
	public void requestCoins()
	{
	}

	@Override
	public void showBanner(BannerType bannerType, String location)
	{
		if (mIsAvailable)
		{
			// A missing or empty location falls back to "Default", as in loadBanner.
			if (location == null || location.isEmpty())
			{
				location = "Default";
			}

			if (!mIsAdRequested)
			{
				// Set before the call, so another showBanner before the interstitial closes or
				// fails to load does nothing.
				mIsAdRequested = true;

				Log.i(TAG, "showBanner():"
					+ "\n  bannerType: " + bannerType.name()
					+ "\n  parameter: " + location);

				Chartboost.showInterstitial(location);
			}
		}
	}

	@Override
	public void showOffersWall() {

	}

	@Override
	public void showVideo(String location) {

	}
}
