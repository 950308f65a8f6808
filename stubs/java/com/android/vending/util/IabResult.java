// Stand-in for the Google Play billing helper's result of one billing operation.
package com.android.vending.util;

public class IabResult {

    private final boolean success;

    IabResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
