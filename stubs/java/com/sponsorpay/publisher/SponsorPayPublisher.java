// Stand-in for the SponsorPay publisher SDK: a blank interstitial and offer wall; coins only
// from a test's own call; no network.
package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;
import com.sponsorpay.publisher.interstitial.SPInterstitialRequestListener;

public final class SponsorPayPublisher {

    private static double coinsEarned;

    private SponsorPayPublisher() {
    }

    /** Once started, the blank interstitial is available at once; before that, returns false. */
    public static boolean getIntentForInterstitialActivity(Activity activity,
            SPInterstitialRequestListener listener) {
        if (!SponsorPay.isStarted()) {
            return false;
        }
        listener.onSPInterstitialAdAvailable(new Intent("com.sponsorpay.publisher.INTERSTITIAL"));
        return true;
    }

    public static Intent getIntentForOfferWallActivity(Context context, boolean closeOnFinish) {
        return new Intent("com.sponsorpay.publisher.OFFER_WALL");
    }

    /** Reports the coins earned since the last request, then resets them to 0. */
    public static void requestNewCoins(Context context, SPCurrencyServerListener listener) {
        double coins = coinsEarned;
        coinsEarned = 0;
        listener.onSPCurrencyDeltaReceived(new SPCurrencyServerSuccessfulResponse(coins));
    }

    /** For tests: the coins earned since the last request. None before. */
    public static void setCoinsEarned(double coins) {
        coinsEarned = coins;
    }
}
