package com.yl.devkit.android.thirdparty;

import android.content.Intent;

/**
 * Informed by Fyber about its asynchronous calls.
 */
public interface FyberListener {

    void onCoinsReceived(double iAmount);

    void onInterstitialAdAvailable(boolean iResult, Intent iIntent);

}
