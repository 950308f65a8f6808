/*
 * Combines ad display and event analytics over a third-party SDK wrapper. Banner types map to
 * ad-space names registered through addAdSpace. Load, show and hide look up that name and pass it
 * to the SDK wrapper, along with a FrameLayout placed under the activity's mainAd view. The
 * listener turns ad callbacks back into Native calls: it matches the reported space against the
 * map to choose a slot code (BOTTOM 0, TOP 1, FULLSCREEN 2). initialize or onCreate builds the
 * container, onStop removes every registered ad, and onDestroy detaches the container; analytics
 * events go straight to FlurryAgent.
 */
package com.velbelia.modules;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velbelia.application.Log;
import com.velbelia.application.Native;
import com.eightfloor.piratesolitaire3.paymium.mob.R;
import com.flurry.android.FlurryAgent;
import com.yl.devkit.android.thirdparty.Flurry;
import com.yl.devkit.android.thirdparty.FlurryListener;

import java.util.HashMap;

import junit.framework.Assert;

public class FlurryWrapper extends Module implements AdInterface, AnalyticsInterface
{
	public static final String NAME = "Flurry";

	private static final String TAG = "PlayJinFlurryWrapper";

	private static FlurryWrapper mInstance = null;

	/**
	 * Container the SDK places ads in. It is null until initializeView finds an activity, and
	 * releaseView sets it back to null.
	 */
	private FrameLayout mAdLayout;
	/**
	 * One ad space per banner type; calling addAdSpace again for a type replaces the earlier name.
	 */
	private HashMap<BannerType, String> mAdSpaces;

	private Flurry mFlurry;

	public static FlurryWrapper getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new FlurryWrapper();
		}

		return mInstance;
	}

	private FlurryWrapper()
	{
		mFlurry = Flurry.getInstance();

		mFlurry.setListener(new FlurryListener()
		{
			@SuppressWarnings("unused")
			public void onAdClicked(String space)
			{
				Log.d(TAG, "FlurryListener.onAdClicked()"
					+ "\n  adSpace: " + space);
			}

			@SuppressWarnings("unused")
			public void onAdClosed(String space)
			{
				Log.d(TAG, "FlurryListener.onAdClosed()"
					+ "\n  adSpace: " + space);

				Native.onAdDidClose(FlurryWrapper.NAME);
			}

			@SuppressWarnings("unused")
			public void onAdOpened(String space)
			{
				Log.d(TAG, "FlurryListener.onAdOpened()"
					+ "\n  adSpace: " + space);

				Native.onAdDidOpen(FlurryWrapper.NAME);
			}

			@SuppressWarnings("unused")
			public void onAdReceive(boolean result, String space)
			{
				Log.d(TAG, "FlurryListener.onAdReceive()"
					+ "\n  result: " + result
					+ "\n  adSpace: " + space);

				// Reverse lookup by value: the matching entry decides the slot code, and an
				// unregistered space produces no Native call. If two types share a space name, the
				// HashMap's iteration order decides which one is reported.
				for (HashMap.Entry<BannerType, String> entry : mAdSpaces.entrySet())
				{
					BannerType bannerType = entry.getKey();
					String adSpace = entry.getValue();

					if (adSpace.compareTo(space) == 0)
					{
						switch (bannerType)
						{
							case BOTTOM:
							{
								Native.onAdResponse(FlurryWrapper.NAME, 0, result, "");
							}
							break;
							case TOP:
							{
								Native.onAdResponse(FlurryWrapper.NAME, 1, result, "");
							}
							break;
							case FULLSCREEN:
							{
								Native.onAdResponse(FlurryWrapper.NAME, 2, result, "");
							}
							break;
						}

						break;
					}
				}
			}
		});

		mAdSpaces = new HashMap<BannerType, String>();

		mAdLayout = null;
	}

	// Initializes mAdLayout.
	private void initializeView()
	{
		Activity activity = mFlurry.getActivity();

		// With no activity the field keeps its previous value, so later ad calls receive whatever
		// container already exists, or null.
		if (activity == null)
		{
			Log.e(TAG, "FlurryWrapper.initializeView(): Cannot get Activity.");
		}
		else
		{
			mAdLayout = new FrameLayout(activity);

			// If the layout has no mainAd view, the container is still created but never attached
			// to the view hierarchy.
			RelativeLayout mainAd = (RelativeLayout) activity.findViewById(R.id.mainAd);

			if (mainAd != null)
			{
				mainAd.addView(mAdLayout);
			}
		}
	}

	// Releases mAdLayout.
	private void releaseView()
	{
		if (mAdLayout != null)
		{
			// Detaches the container from whatever parent it has, which may be none if mainAd was
			// missing.
			ViewGroup parent = (ViewGroup) mAdLayout.getParent();

			if (parent != null)
			{
				parent.removeView(mAdLayout);
			}

			mAdLayout = null;
		}
	}

	public void addAdSpace(BannerType bannerType, String adSpace)
	{
		Assert.assertNotNull(adSpace);
		Assert.assertFalse(adSpace.isEmpty());

		Log.i(TAG, "FlurryWrapper.addAdSpace()"
			+ "\n  bannerType: " + bannerType
			+ "\n  name: " + adSpace);

		mAdSpaces.put(bannerType, adSpace);
	}

	@Override
	public void hideBanner(BannerType bannerType, String parameter)
	{
		Log.i(TAG, "FlurryWrapper.hideBanner()"
			+ "\n  bannerType: " + bannerType.name());

		if (!mAdSpaces.containsKey(bannerType))
		{
			Log.e(TAG, "FlurryWrapper.hideBanner(): AdSpace not found.");
		}
		else
		{
			String adSpace = mAdSpaces.get(bannerType);
			mFlurry.removeAd(adSpace, mAdLayout);
		}
	}

	public boolean initialize(Activity activity, String apiKey)
	{
		Assert.assertNotNull(activity);

		Assert.assertNotNull(apiKey);
		Assert.assertFalse(apiKey.isEmpty());

		Log.i(TAG, "FlurryWrapper.initialize()"
			+ "\n  key: " + apiKey);

		boolean result = true;

		// The key is handed over in a Bundle under "KEY", the form the SDK wrapper's initialize
		// takes.
		Bundle extra = new Bundle();
		extra.putString("KEY", apiKey);

		if (!mFlurry.initialize(activity, extra))
		{
			result = false;

			Log.e(TAG, "FlurryWrapper.initialize(): Initialization error.");
		}
		else
		{
			// Both initialize and onCreate build a fresh container and replace the reference to
			// any earlier one.
			initializeView();

			Log.d(TAG, "FlurryWrapper.initialize(): Initialized.");
		}

		return result;
	}

	@Override
	public void loadBanner(BannerType bannerType, String parameter)
	{
		Log.i(TAG, "FlurryWrapper.loadBanner()"
			+ "\n  bannerType: " + bannerType.name());

		if (!mAdSpaces.containsKey(bannerType))
		{
			Log.e(TAG, "FlurryWrapper.loadBanner(): AdSpace not found.");
		}
		else
		{
			String adSpace = mAdSpaces.get(bannerType);

			// FULLSCREEN is both the default and its own case, so the switch only changes the size
			// for the two banner types.
			Flurry.AdSize adSize = Flurry.AdSize.FULLSCREEN;

			switch (bannerType)
			{
				case BOTTOM:
				{
					adSize = Flurry.AdSize.BANNER_BOTTOM;
				}
				break;
				case TOP:
				{
					adSize = Flurry.AdSize.BANNER_TOP;
				}
				break;
				case FULLSCREEN:
				{
					adSize = Flurry.AdSize.FULLSCREEN;
				}
				break;
			}

			// Only an immediate failure is reported here, using the same slot codes as the
			// listener. A successful fetch is reported later through onAdReceive.
			if (!mFlurry.fetchAd(adSpace, mAdLayout, adSize))
			{
				switch (bannerType)
				{
					case BOTTOM:
					{
						Native.onAdResponse(FlurryWrapper.NAME, 0, false, "");
					}
					break;
					case TOP:
					{
						Native.onAdResponse(FlurryWrapper.NAME, 1, false, "");
					}
					break;
					case FULLSCREEN:
					{
						Native.onAdResponse(FlurryWrapper.NAME, 2, false, "");
					}
					break;
				}
			}
		}
	}

	@Override
	public void loadVideo(String string)
	{
		// Not implemented.
	}

	@Override
	public void logEvent(String eventName)
	{
		Log.i(TAG, "FlurryWrapper.logEvent() eventName: " + eventName);

		FlurryAgent.logEvent(eventName);
	}

	@Override
	public void logEvent(String eventName, HashMap<String, String> parameters)
	{
		Log.i(TAG, "FlurryWrapper.logEvent() eventName: " + eventName);

		FlurryAgent.logEvent(eventName, parameters);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		Assert.assertNotNull(activity);

		mFlurry.onCreate(activity, savedInstanceState);

		initializeView();
	}

	public void onDestroy()
	{
		mFlurry.onDestroy();

		releaseView();
	}

	public void onStart()
	{
		mFlurry.onStart();
	}

	public void onStop()
	{
		// Removes every registered ad from the container before the SDK stops, whether or not it
		// was shown.
		for (HashMap.Entry<BannerType, String> entry : mAdSpaces.entrySet())
		{
			String adSpace = entry.getValue();

			mFlurry.removeAd(adSpace, mAdLayout);
		}

		mFlurry.onStop();
	}

	@Override
	public void requestCoins()
	{
		// Not implemented.
	}

	@Override
	public void showBanner(BannerType bannerType, String parameter)
	{
		Log.i(TAG, "FlurryWrapper.showBanner()"
			+ "\n  bannerType: " + bannerType.name());

		if (!mAdSpaces.containsKey(bannerType))
		{
			Log.e(TAG, "FlurryWrapper.showBanner(): AdSpace not found.");
		}
		else
		{
			String adSpace = mAdSpaces.get(bannerType);

			// A ready ad is displayed at once. Otherwise the call falls through to loadBanner,
			// which fetches the ad and reports any failure.
			if (mFlurry.isAdReady(adSpace))
			{
				mFlurry.displayAd(adSpace, mAdLayout);
			}
			else
			{
				loadBanner(bannerType, parameter);
			}
		}
	}

	@Override
	public void showOffersWall()
	{
		// Not implemented.
	}

	@Override
	public void showVideo(String string)
	{
		// Not implemented.
	}
}
