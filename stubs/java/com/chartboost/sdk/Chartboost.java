// Stand-in for the Chartboost SDK: a blank interstitial that stays open until the back key; no network.
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

public final class Chartboost {

    private static ChartboostDelegate delegate;
    private static String openLocation;

    private Chartboost() {
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** Shows the blank interstitial at once, if the delegate agrees; it stays open. */
    public static void showInterstitial(String location) {
        if (openLocation != null) {
            return;
        }
        if (delegate != null && (!delegate.shouldRequestInterstitial(location)
                || !delegate.shouldDisplayInterstitial(location))) {
            return;
        }
        openLocation = location;
        if (delegate != null) {
            delegate.didDisplayInterstitial(location);
        }
    }

    /** Closes an open interstitial and returns true; returns false when none is open. */
    public static boolean onBackPressed() {
        if (openLocation == null) {
            return false;
        }
        String location = openLocation;
        openLocation = null;
        if (delegate != null) {
            delegate.didCloseInterstitial(location);
        }
        return true;
    }
}
