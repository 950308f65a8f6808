// Stand-in for the Unity Ads SDK: every placement holds a blank video once initialized; no network.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds
{
	private static String				mGameId;
	private static IUnityAdsListener	mListener;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener)
	{
		mGameId = gameId;
		mListener = listener;
	}

	public static boolean isReady(String placementId)
	{
		return mGameId != null;
	}

	/**
	 * The blank video starts and finishes at once.
	 */
	public static void show(Activity activity, String placementId)
	{
		if (!isReady(placementId))
			return;

		mListener.onUnityAdsStart(placementId);
		mListener.onUnityAdsFinish(placementId);
	}
}
