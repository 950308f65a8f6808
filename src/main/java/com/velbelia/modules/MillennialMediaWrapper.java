/*
 * Wraps an MMInterstitial behind AdInterface. It checks permissions, reads the APID from a Bundle,
 * builds the interstitial, fetches and displays it, and reports loads, opens and closes to native
 * code through Native. Two flags order the work. mInitialized is set once by initialize and gates
 * onCreate and onDestroy. mConnected is set by onCreate after the interstitial exists and gates
 * loading and showing. Banner types other than FULLSCREEN are ignored.
 */
package com.velbelia.modules;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.velbelia.application.Log;
import com.velbelia.application.Native;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

import junit.framework.Assert;

public class MillennialMediaWrapper extends Module implements AdInterface {

    /**
     * Evaluates to "MillennialMediaWrapper". It serves as the log tag and also as the name in the
     * listener's Native callbacks, while loadBanner's not-connected report uses "MillennialMedia".
     */
    public static final String TAG = MillennialMediaWrapper.class.getSimpleName();

    private static MillennialMediaWrapper mInstance;

    private String mAPID;

    private Activity mActivity;

    private boolean mConnected;

    private boolean mInitialized;

    private MMInterstitial mInterstitial;

    /**
     * Checks network state, internet and external storage write permissions in that order, logging
     * and stopping at the first denied one. It returns true only when all three are granted.
     */
    public static boolean checkPermissions(Activity aActivity) {
        Assert.assertNotNull(aActivity);

        if (aActivity.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_DENIED) {
            Log.e(TAG, "[checkPermissions()] 'android.permission.ACCESS_NETWORK_STATE' is denied!");
        } else {
            if (aActivity.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
                Log.e(TAG, "[checkPermissions()] 'android.permission.INTERNET' is denied!");
            } else {
                if (aActivity.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    Log.e(TAG, "[checkPermissions()] 'android.permission.WRITE_EXTERNAL_STORAGE' is denied!");
                } else {
                    return true;
                }
            }
        }

        return false;
    }

    public static MillennialMediaWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new MillennialMediaWrapper();
        }
        return mInstance;
    }

    @Override
    public void hideBanner(BannerType aBannerType, String aParameter) {}

    public boolean initialize(Activity aActivity, Bundle aBundle) {
        Assert.assertNotNull(aActivity);
        Assert.assertNotNull(aBundle);

        // A second call returns false without touching the existing setup, so the APID is set only
        // once.
        if (mInitialized) {
            return false;
        }

        if (checkPermissions(aActivity) == false) {
            return false;
        }

        if (aBundle.containsKey("APID") == false) {
            Log.e(TAG, "[initialize()] 'APID' is not found!");
            return false;
        }
        mAPID = aBundle.getString("APID");

        // mInitialized must be set before onCreate runs, because onCreate returns at once while it
        // is false. Null is passed since onCreate does not read its Bundle.
        mInitialized = true;
        onCreate(aActivity, null);
        Log.i(TAG, "[initialize()] Complete.");
        return true;
    }

    @Override
    public void loadBanner(BannerType aBannerType, String aParameter) {
        // Before onCreate has built the interstitial, the request is answered at once as
        // unavailable. Otherwise only FULLSCREEN starts a fetch, whose result arrives through
        // requestCompleted or requestFailed.
        if (mConnected == false) {
            Native.onAdResponse("MillennialMedia", 2, false, "");
            return;
        }

        Log.i(TAG, "[loadBanner()] 'bannerType': " + aBannerType.toString());

        switch (aBannerType) {
            case FULLSCREEN:
                mInterstitial.fetch();
                break;
            default:
                break;
        }
    }

    @Override
    public void loadVideo(String aParameter) {}

    @Override
    public void onCreate(Activity aActivity, Bundle aBundle) {
        if (mInitialized == false) {
            return;
        }

        // Each call builds a fresh interstitial with its listener for the given activity,
        // replacing the previous one.
        mActivity = aActivity;

        MMSDK.initialize(mActivity);

        mInterstitial = new MMInterstitial(mActivity);
        mInterstitial.setApid(mAPID);
        mInterstitial.setListener(new RequestListener.RequestListenerImpl() {

            @Override
            public void MMAdOverlayClosed(MMAd aAd) {
                Native.onAdDidClose(TAG);
            }

            @Override
            public void MMAdOverlayLaunched(MMAd aAd) {
                Native.onAdDidOpen(TAG);
            }

            @Override
            public void requestCompleted(MMAd aAd) {
                Log.i(TAG, "[requestCompleted()] Ad loaded.");
                // Both completion and failure report the interstitial's current availability
                // rather than a fixed value.
                Native.onAdResponse(TAG, 2, mInterstitial.isAdAvailable(), "");
            }

            @Override
            public void requestFailed(MMAd aAd, MMException aException) {
                Log.i(TAG, "[requestFailed()] Failed to load ad. Message: " + aException.getMessage());
                Native.onAdResponse(TAG, 2, mInterstitial.isAdAvailable(), "");
            }

        });

        // Set only after the interstitial and its listener exist, so mInterstitial is non-null
        // whenever loadBanner or showBanner get past their mConnected checks.
        mConnected = true;
    }

    @Override
    public void onDestroy() {
        if (mInitialized == false) {
            return;
        }

        // mInitialized is kept, so a later onCreate can rebuild the interstitial without another
        // initialize call.
        mConnected = false;
        mActivity = null;
    }

    @Override
    public void requestCoins() {}

    @Override
    public void showBanner(BannerType aBannerType, String aParameter) {
        if (mConnected == false) {
            return;
        }

        Log.i(TAG, "[showBanner()] 'bannerType': " + aBannerType.toString());

        switch (aBannerType) {
            case FULLSCREEN:
                // display runs only when an ad has loaded. Otherwise nothing happens and no report
                // is sent.
                if (mInterstitial.isAdAvailable()) {
                    mInterstitial.display();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showOffersWall() {}

    @Override
    public void showVideo(String aParameter) {}

}
