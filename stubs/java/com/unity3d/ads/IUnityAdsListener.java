// Stand-in for the Unity Ads SDK's listener: hears a video start and finish.
package com.unity3d.ads;

public interface IUnityAdsListener
{
	void onUnityAdsStart(String placementId);

	void onUnityAdsFinish(String placementId);
}
