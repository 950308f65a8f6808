package com.yl.devkit.android.thirdparty;

/**
 * Informed by GooglePlay about its asynchronous calls.
 */
public interface GooglePlayListener {

    void onConnected(boolean iResult);

    void onProductBuyed(boolean iResult, GooglePlayProduct iProduct);

    void onProductInfoLoaded(boolean iResult, GooglePlayProduct iProduct);

}
