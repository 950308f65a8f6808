// Stand-in for the Flurry ads SDK: ad callbacks.
package com.flurry.android;

public interface FlurryAdListener {

    void onAdClicked(String space);

    void onAdClosed(String space);

    void onAdOpened(String space);

    void onApplicationExit(String space);

    void onRenderFailed(String space);

    void onRendered(String space);

    boolean shouldDisplayAd(String space, FlurryAdType type);

    void onVideoCompleted(String space);

    void spaceDidFailToReceiveAd(String space);

    void spaceDidReceiveAd(String space);
}
