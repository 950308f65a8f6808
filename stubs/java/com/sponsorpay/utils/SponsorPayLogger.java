// Stand-in for the SponsorPay SDK's logger: the stand-in logs nothing.
package com.sponsorpay.utils;

public final class SponsorPayLogger {

    private SponsorPayLogger() {
    }

    public static void enableLogging(boolean enabled) {
    }
}
