// Stand-in for the SponsorPay SDK: answers to an interstitial request.
package com.sponsorpay.publisher.interstitial;

import android.content.Intent;

public interface SPInterstitialRequestListener {

    void onSPInterstitialAdAvailable(Intent intent);

    void onSPInterstitialAdError(String message);

    void onSPInterstitialAdNotAvailable();
}
