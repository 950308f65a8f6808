/*
 * Adapts the shared Fyber helper to AdInterface. It forwards lifecycle calls to the helper,
 * requests an interstitial Intent, opens the offer wall and reports outcomes to native code
 * through Native. Results from the helper come back through the listener registered in the
 * constructor. That listener stores the interstitial Intent for showBanner and adds received coins
 * to mPoints. requestCoins later hands the collected points to native code and resets them, and
 * onResume asks the helper for new coins each time the activity resumes.
 */
package com.velbelia.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbelia.application.Log;
import com.velbelia.application.Native;
import com.yl.devkit.android.thirdparty.Fyber;
import com.yl.devkit.android.thirdparty.FyberListener;

import junit.framework.Assert;

public class FyberWrapper extends Module implements AdInterface {

    public static final String NAME = "SponsorPay";

    /**
     * Request code used when showOffersWall starts the offer wall, so a result delivered to
     * onActivityResult can be matched to that launch.
     */
    private static final int REQUEST_CODE_OFFERWALL = 0x0200;

    private static final String TAG = "SponsorPayWrapper";

    private static FyberWrapper mInstance;

    /**
     * Latest interstitial Intent from the listener. It is null when none was delivered or after
     * onDestroy, and in that case showBanner only logs an error.
     */
    private Intent mInterstitialAd;

    private Fyber mFyber = Fyber.getInstance();

    /**
     * Coins received since the last requestCoins call, summed as whole numbers.
     */
    private int mPoints;

    private FyberWrapper() {
        mFyber.setListener(new FyberListener() {

            @Override
            public void onCoinsReceived(double aAmount) {
                Log.d(TAG, "onCoinsReceived()" +
                        "\n  amount: " + aAmount);
                // Each amount is cast to int before it is added, so its fraction is dropped. For
                // example, amounts 2.7 and 1.5 add 2 and 1, so mPoints grows by 3, not 4.
                mPoints += (int) aAmount;
            }

            @Override
            public void onInterstitialAdAvailable(boolean aResult, Intent aIntent) {
                Log.d(TAG, "onInterstitialAdAvailable()" +
                        "\n  result: " + aResult);
                mInterstitialAd = aIntent;
                // The Intent is stored even when it is null, which clears any earlier one. Native
                // code gets true exactly when an Intent arrived, whatever aResult says.
                if (aIntent == null) {
                    Native.onAdResponse(NAME, 2, false, "");
                } else {
                    Native.onAdResponse(NAME, 2, true, "");
                }
            }

        });
        mPoints = 0;
    }

    /**
     * Returns the single instance, creating it and registering the listener on the helper on the
     * first call.
     */
    public static FyberWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new FyberWrapper();
        }
        return mInstance;
    }

    @Override
    public void hideBanner(BannerType aBannerType, String aParameters) {}

    public boolean initialize(Activity aActivity, String aAppID, String aSecurityToken) {
        Assert.assertNotNull(aActivity);
        Assert.assertNotNull(aAppID);
        Assert.assertFalse(aAppID.isEmpty());
        Assert.assertNotNull(aSecurityToken);
        Assert.assertFalse(aSecurityToken.isEmpty());
        Log.i(TAG, "FyberWrapper.initialize()" +
                "\n  appID: " + aAppID);
        if (mFyber.initialize(aActivity, aAppID, aSecurityToken) == false) {
            Log.e(TAG, "FyberWrapper.initialize(): Initialization error.");
            return false;
        }
        Log.d(TAG, "Initialized.");
        return true;
    }

    @Override
    public void loadBanner(BannerType aBannerType, String aParameters) {
        Log.i(TAG, "loadBanner()" +
                "\n  bannerType: " + aBannerType.name() +
                "\n  parameter: " + aParameters);
        // Only a false return is reported here. After a successful request,
        // onInterstitialAdAvailable reports later, with true or false depending on the Intent it
        // receives.
        if (mFyber.getIntentForInterstitialActivity() == false) {
            Native.onAdResponse(NAME, 2, false, "");
        }
    }

    @Override
    public void loadVideo(String aParameter) {}

    @Override
    public void onCreate(Activity aActivity, Bundle aBundle) {
        Assert.assertNotNull(aActivity);
        mFyber.onCreate(aActivity, aBundle);
    }

    @Override
    public void onDestroy() {
        // The stored Intent is cleared before the helper shuts down, so a later showBanner finds
        // null instead of an Intent from the destroyed session.
        mInterstitialAd = null;
        mFyber.onDestroy();
    }

    @Override
    public void onPause() {
        mFyber.onPause();
    }

    @Override
    public void onResume() {
        mFyber.onResume();
        // Coins from this request arrive through onCoinsReceived and wait in mPoints until
        // requestCoins runs.
        mFyber.requestNewCoins();
    }

    @Override
    public void requestCoins() {
        Log.i(TAG, "requestCoins()");

        // Only a non-zero balance is forwarded, and it is reset afterwards so each coin is
        // reported once. For example, 5 collected points go out as 5, and a second call before any
        // new coins sends nothing.
        if (mPoints != 0) {
            Native.onAdPointsReceived(NAME, mPoints);
            mPoints = 0;
        }
    }

    @Override
    public void showBanner(BannerType aBannerType, String aParameters) {
        Log.i(TAG, "showBanner()" +
                "\n  bannerType: " + aBannerType.name() +
                "\n  parameter: " + aParameters);
        // Both the activity and a stored Intent are required. If either is missing, the call logs
        // and returns without notifying native code.
        Activity activity = mFyber.getActivity();
        if (activity == null) {
            Log.e(TAG, "FyberWrapper.showBanner(): Cannot get Activity.");
            return;
        }
        if (mInterstitialAd == null) {
            Log.e(TAG, "FyberWrapper.showBanner(): mInterstitialAd is null.");
            return;
        }
        activity.startActivity(mInterstitialAd);
    }

    @Override
    public void showOffersWall() {
        Log.i(TAG, "showOffersWall()");

        Intent intent = mFyber.getIntentForOfferWallActivity(true);
        if (intent == null) {
            Log.e(TAG, "Cannot get Intent for OfferWall Activity.");
            return;
        }

        Activity activity = mFyber.getActivity();
        if (activity == null) {
            Log.e(TAG, "Cannot get Activity.");
            return;
        }

        // The offer wall is started for a result, tagged with REQUEST_CODE_OFFERWALL, rather than
        // with a plain startActivity.
        activity.startActivityForResult(intent, REQUEST_CODE_OFFERWALL);
    }

    @Override
    public void showVideo(String aParameter) {}

}
