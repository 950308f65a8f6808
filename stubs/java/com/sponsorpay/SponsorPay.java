// Stand-in for the SponsorPay SDK: start only marks it started; no network.
package com.sponsorpay;

import android.app.Activity;

public final class SponsorPay {

    private static boolean started;

    private SponsorPay() {
    }

    public static void start(String appId, String userId, String securityToken, Activity activity) {
        started = true;
    }

    /** Whether start has been called; read by the publisher stand-in. */
    public static boolean isStarted() {
        return started;
    }
}
