/*
 * Wraps the SponsorPay publisher SDK in a lazily created singleton that tracks two flags. The
 * initialized flag is set once by initialize, and the available flag is set only after
 * SponsorPay.start succeeds. initialize checks permissions, stores the app ID and security token,
 * and then runs onCreate and onResume itself. After that, the host activity forwards its
 * lifecycle: onPause clears availability and onResume restarts the SDK. Offer wall, interstitial
 * and coin requests do nothing unless available, and their asynchronous results pass through two
 * private SDK listeners to the single FyberListener.
 */
package com.yl.devkit.android.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.currency.SPCurrencyServerErrorResponse;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.interstitial.SPInterstitialRequestListener;
import com.sponsorpay.utils.SponsorPayLogger;

import junit.framework.Assert;

/**
 * Singleton Fyber class
 */
public final class Fyber {

    /**
     * Created by the first getInstance call and never cleared, so after release the same object
     * serves a later initialize.
     */
    private static Fyber mInstance;
    private boolean      mIsAvailable   = false;
    /**
     * Read only in onCreate, so a change made after initialize takes effect at the next onCreate.
     */
    private boolean      mIsDebugMode   = false;
    private boolean      mIsInitialized = false;

    private Activity mActivity      = null;
    private String   mAppID         = null;
    private String   mSecurityToken = null;

    private FyberListener mListener = null;

    private Fyber() {}

    public static boolean checkPermissions(Activity iActivity) {
        if (iActivity != null) {
            // All three permissions must be granted, and a null activity yields false.
            if ((iActivity.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_DENIED)
                    && (iActivity.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_DENIED)
                    && (iActivity.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_DENIED)) {
                return true;
            }
        }
        return false;
    }

    public static Fyber getInstance() {
        if (mInstance == null) {
            mInstance = new Fyber();
        }
        return mInstance;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Only asks the SDK for an interstitial; the Intent itself arrives later through
     * onInterstitialAdAvailable on the listener. False is returned at once while the SDK is not
     * available.
     */
    public boolean getIntentForInterstitialActivity() {
        if (mIsAvailable) {
            return SponsorPayPublisher.getIntentForInterstitialActivity
                    (mActivity, mSPInterstitialRequestListener);
        } else {
            return false;
        }
    }

    /**
     * Returns null while not available, for example between onPause and the next successful
     * onResume, so callers must check before starting the activity.
     */
    public Intent getIntentForOfferWallActivity(boolean iIsCloseOnFinish) {
        if (mIsAvailable) {
            return SponsorPayPublisher.getIntentForOfferWallActivity(mActivity
                    .getApplicationContext(), iIsCloseOnFinish);
        }
        return null;
    }

    public FyberListener getListener() {
        return mListener;
    }

    /**
     * Returns false when a permission is missing or when already initialized, so a second call
     * with other credentials keeps the first ones until release. The initialized flag is set
     * before onCreate and onResume because both do nothing while it is false.
     */
    public boolean initialize(Activity iActivity, String iAppID, String iSecurityToken) {
        Assert.assertNotNull(iActivity);
        Assert.assertNotNull(iAppID);
        Assert.assertFalse(iAppID.isEmpty());
        Assert.assertNotNull(iSecurityToken);
        Assert.assertFalse(iSecurityToken.isEmpty());

        if (checkPermissions(iActivity)) {
            if (!mIsInitialized) {
                this.mAppID = iAppID;
                this.mSecurityToken = iSecurityToken;
                mIsInitialized = true;
                onCreate(iActivity, null);
                onResume();
                return true;
            }
        }
        return false;
    }

    public boolean isAvailable() {
        return this.mIsAvailable;
    }

    public boolean isDebugMode() {
        return mIsDebugMode;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * Initialize Fyber backend.
     *
     * @param iActivity       The activity.
     * @param iSavedInstance  The saved activity instance state.
     */
    public void onCreate(Activity iActivity, Bundle iSavedInstance) {
        // Ignored before initialize; after it, a recreated activity calls this to replace the
        // stored activity and reapply the debug logging setting.
        Assert.assertNotNull(iActivity);
        if (mIsInitialized) {
            this.mActivity = iActivity;
            SponsorPayLogger.enableLogging(mIsDebugMode);
        }
    }

    /**
     * Destroy Fyber backend.
     */
    public void onDestroy() {
        if (mIsInitialized) {
            mActivity = null;
        }
    }

    /**
     * Flags Fyber not-available.
     */
    public void onPause() {
        if (mIsInitialized) {
            mIsAvailable = false;
        }
    }

    /**
     * Restart Fyber backend.
     * Flags Fyber available once the backend has started.
     */
    public void onResume() {
        // Starts the SDK with the stored credentials and the activity saved by onCreate, so
        // onCreate must have run first.
        if (mIsInitialized) {
            try {
                // A failing start is only printed, and leaves Fyber not available.
                SponsorPay.start(mAppID, null, mSecurityToken, mActivity);
                mIsAvailable = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pausing and destroying first sets availability to false and drops the activity before the
     * credentials are cleared. The listener and debug mode are kept, and initialize may then run
     * again.
     */
    public boolean release() {
        if (mIsInitialized) {
            onPause();
            onDestroy();
            mIsInitialized = false;
            mAppID = null;
            mSecurityToken = null;
            return true;
        }
        return false;
    }

    public boolean requestNewCoins() {
        if (mIsAvailable) {
            // The coin delta reported by the server reaches the listener later through
            // onCoinsReceived.
            SponsorPayPublisher.requestNewCoins(mActivity.getApplicationContext(),
                    mSPCurrencyServerListener);
            return true;
        }
        return false;
    }

    public void setDebugMode(boolean iIsDebugMode) {
        this.mIsDebugMode = iIsDebugMode;
    }

    /**
     * Set a Fyber listener.
     * Informs the object given by the function about asyncronously calls.
     *
     * @param iListener An object implementing FyberListener.
     * This object will be informed about asyncronously calls.
     * Use null to clean the listener.
     */
    public void setListener(FyberListener iListener) {
        this.mListener = iListener;
    }

    /**
     * Forwards only the coin delta on success; a server error produces no listener call.
     */
    private SPCurrencyServerListener mSPCurrencyServerListener =
            new SPCurrencyServerListener() {
        @Override
        public void onSPCurrencyDeltaReceived(SPCurrencyServerSuccessfulResponse iResponse) {
            double resultDeltaOfCoins = iResponse.getDeltaOfCoins();
            if (mListener != null) {
                mListener.onCoinsReceived(resultDeltaOfCoins);
            }
        }

        @Override
        public void onSPCurrencyServerError(SPCurrencyServerErrorResponse iResponse) {}
    };

    /**
     * The error callback and the not-available callback both report (false, null), so the listener
     * cannot tell them apart; only the available case carries an Intent.
     */
    private SPInterstitialRequestListener mSPInterstitialRequestListener =
            new SPInterstitialRequestListener() {
        @Override
        public void onSPInterstitialAdAvailable(Intent iIntent) {
            if (mListener != null) {
                mListener.onInterstitialAdAvailable(true, iIntent);
            }
        }

        @Override
        public void onSPInterstitialAdError(String iMessage) {
            if (mListener != null) {
                mListener.onInterstitialAdAvailable(false, null);
            }
        }

        @Override
        public void onSPInterstitialAdNotAvailable() {
            if (mListener != null) {
                mListener.onInterstitialAdAvailable(false, null);
            }
        }
    };
}
