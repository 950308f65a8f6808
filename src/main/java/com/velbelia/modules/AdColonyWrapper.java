/*
 * Wraps the AdColony SDK as a shared module that plays video ads by zone and collects reward
 * amounts. initialize reads an app id and a zone-id array from a Bundle and checks permissions,
 * then calls onCreate, onStart and onResume itself so the SDK is configured and resumed at once.
 * Callers name a zone by its index in ZONE_IDS: loadVideo and showVideo parse a placement string
 * into that index, and availability callbacks turn a zone id back into its index before reporting
 * to Native. Ad calls only act while mIsAvailable is set, which happens between onResume and
 * onPause.
 */
package com.velbelia.modules;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velbelia.application.Log;
import com.velbelia.application.Native;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;

import junit.framework.Assert;

public class AdColonyWrapper extends Module implements AdInterface
{
	public static final String					TAG						= "AdColony";

	/**
	 * Created on the first getInstance call; every caller then shares this one object and its
	 * state.
	 */
	private static AdColonyWrapper				mInstance				= null;

	public static AdColonyWrapper getInstance()
	{
		if (mInstance == null)
			mInstance = new AdColonyWrapper();
		return mInstance;
	}

	private String							mAppId;
	private String[]						mZoneIds;
	/**
	 * Set only after the ids and permissions pass; until then every lifecycle method returns at
	 * once.
	 */
	private boolean							mIsInitialized;
	/**
	 * True from onResume until onPause; showVideo and requestCoins return early while it is false,
	 * and loadVideo reports a failure instead.
	 */
	private boolean							mIsAvailable;

	private Activity						mActivity;
	private AdColonyAdAvailabilityListener	mAdAvailabilityListener;
	private AdColonyV4VCListener			mV4VCListener;
	private AdColonyAdListener				mAdListener;
	/**
	 * Running total of successful reward amounts that requestCoins has not yet reported.
	 */
	private int								mAvailableReward;

	public boolean initialize(Activity activity, Bundle args)
	{
		Assert.assertNotNull(activity);
		Assert.assertNotNull(args);

		// A second call returns false and leaves the existing configuration untouched.
		if (mIsInitialized)
			return false;

		Log.i(TAG, "initialize()");

		mAppId = args.getString("APP_ID");
		if (mAppId == null)
		{
			Log.e(TAG, "initialize(): APP_ID is not found!");
			return false;
		}
		Log.i(TAG, "\n  appId: " + mAppId);

		// Indices used by loadVideo and showVideo are positions in this array.
		mZoneIds = args.getStringArray("ZONE_IDS");
		if (mZoneIds == null)
		{
			Log.e(TAG, "initialize(): ZONE_ID is not found!");
			return false;
		}
		int idx = 0;
		for (String zoneId : mZoneIds)
		{
			Log.i(TAG, "\n  zoneId" + idx + ": " + zoneId);
			idx++;
		}

		if (!checkPermissions(activity))
		{
			return false;
		}

		// The flag must be set before these calls, because onCreate and onResume return
		// immediately while it is false.
		mIsInitialized = true;

		onCreate(activity, null);
		onStart();
		onResume();

		return true;
	}

	@Override
	public void onCreate(Activity activity, Bundle bundle)
	{
		Assert.assertNotNull(activity);
		if (!mIsInitialized)
			return;

		mActivity = activity;

		mAdAvailabilityListener = new AdColonyAdAvailabilityListener()
		{
			@Override
			public void onAdColonyAdAvailabilityChange(boolean available,
					String zone_id)
			{
				Log.i(TAG,
						"onAdColonyAdAvailabilityChange():\n  available: "
								+ available + "\n  zone_id: " + zone_id);

				Native.onAdVideoResponse(TAG, available,
						convertZoneToId(zone_id));
			}

			// Returns the zone's array index as text, or an empty string if it is unknown; with
			// ZONE_IDS {"a","b"}, zone "b" gives "1".
			String convertZoneToId(String zone)
			{
				boolean exists = false;
				int idx = 0;
				for (String zoneId : mZoneIds)
				{
					if (zoneId.equals(zone))
					{
						exists = true;
						break;
					}
					idx++;
				}

				return (exists ? String.valueOf(idx) : "");
			}
		};
		mV4VCListener = new AdColonyV4VCListener()
		{
			@Override
			public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
			{
				Log.i(TAG, "onAdColonyV4VCReward()");
				Log.i(TAG, "reward:" + "\n  success: " + reward.success()
						+ "\n  name: " + reward.name() + "\n  amount"
						+ reward.amount());
				// Amounts of successful rewards add up until requestCoins reports them and resets
				// the total.
				if (reward.success())
					mAvailableReward += reward.amount();
			}
		};
		mAdListener = new AdColonyAdListener()
		{
			@Override
			public void onAdColonyAdAttemptFinished(AdColonyAd ad)
			{
				Log.d(TAG, "onAdColonyAdAttemptFinished()");
				Native.onAdDidClose(TAG);
			}

			@Override
			public void onAdColonyAdStarted(AdColonyAd ad)
			{
				Log.d(TAG, "onAdColonyAdStarted()");
				Native.onAdDidOpen(TAG);
			}
		};

		// The SDK is configured with the activity, client options, app id and all zones before the
		// listeners are registered.
		AdColony.configure(mActivity, "version:2.1,store:google", mAppId,
				mZoneIds);

		AdColony.addAdAvailabilityListener(mAdAvailabilityListener);
		AdColony.addV4VCListener(mV4VCListener);
	}

	@Override
	public void onResume()
	{
		if (!mIsInitialized)
			return;

		AdColony.resume(mActivity);
		mIsAvailable = true;
	}

	@Override
	public void onPause()
	{
		if (!mIsInitialized)
			return;

		AdColony.pause();
		mIsAvailable = false;
	}

	@Override
	public void onDestroy()
	{
		if (!mIsInitialized)
			return;

		// mIsInitialized stays true, so a later onCreate builds and registers new listeners
		// without another initialize.
		mActivity = null;
		AdColony.removeAdAvailabilityListener(mAdAvailabilityListener);
		AdColony.removeV4VCListener(mV4VCListener);
		mAdAvailabilityListener = null;
		mV4VCListener = null;
		mAdListener = null;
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

		if (!mIsAvailable)
			return;

		// A null or empty placement selects zone 0; "2" selects mZoneIds[2]; text that is not a
		// number makes parseInt throw NumberFormatException.
		int zone = 0;
		if (placement != null && !placement.isEmpty())
		{
			zone = Integer.parseInt(placement);
		}

		// The reward ad, with confirmation and results dialogs, is tried first; a plain video ad
		// is the fallback, and nothing is shown when neither is ready.
		AdColonyV4VCAd v4vcAd = new AdColonyV4VCAd(mZoneIds[zone])
				.withListener(mAdListener).withConfirmationDialog()
				.withResultsDialog();

		if (v4vcAd.isReady())
		{
			v4vcAd.show();
		}
		else
		{
			AdColonyVideoAd videoAd = new AdColonyVideoAd(mZoneIds[zone])
					.withListener(mAdListener);
			if (videoAd.isReady())
			{
				videoAd.show();
			}
		}
	}

	@Override
	public void hideBanner(BannerType bannerType, String unitNumber)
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

		if (!mIsAvailable)
		{
			// The placement string is passed back exactly as the caller gave it.
			Native.onAdVideoResponse(TAG, false, placement);
			return;
		}

		int zone = 0;
		if (placement != null && !placement.isEmpty())
		{
			zone = Integer.parseInt(placement);
		}

		AdColonyV4VCAd v4vcAd = new AdColonyV4VCAd(mZoneIds[zone])
				.withListener(mAdListener).withConfirmationDialog()
				.withResultsDialog();

		// If neither ad type is ready, no response is sent to Native.
		if (v4vcAd.isReady())
		{
			Native.onAdVideoResponse(TAG, true, placement);
		}
		else
		{
			AdColonyVideoAd videoAd = new AdColonyVideoAd(mZoneIds[zone])
					.withListener(mAdListener);
			if (videoAd.isReady())
			{
				Native.onAdVideoResponse(TAG, true, placement);
			}
		}
	}

	@Override
	public void requestCoins()
	{
		Log.i(TAG, "requestCoins()");

		// Nothing is reported while paused or when no reward has built up since the last report.
		if (!mIsAvailable || mAvailableReward == 0)
			return;

		Native.onAdPointsReceived(TAG, mAvailableReward);
		mAvailableReward = 0;
	}

	@Override
	public void showBanner(BannerType bannerType, String unitNumber)
	{
		// Does not need to implements
	}

	/**
	 * Checks network state, internet and external storage permissions in that order; the first one
	 * denied is logged and makes the result false.
	 */
	public static boolean checkPermissions(Activity activity)
	{
		Assert.assertNotNull(activity);

		if (activity
				.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED)
		{
			Log.e(TAG,
					"checkPermissions(): android.permission.ACCESS_NETWORK_STATE is denied!");
			return false;
		}
		if (activity
				.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED)
		{
			Log.e(TAG,
					"checkPermissions(): android.permission.INTERNET is denied!");
			return false;
		}
		if (activity
				.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
		{
			Log.e(TAG,
					"checkPermissions(): android.permission.WRITE_EXTERNAL_STORAGE is denied!");
			return false;
		}

		return true;
	}
}
