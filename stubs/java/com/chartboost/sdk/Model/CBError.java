// Stand-in for the Chartboost SDK: its errors; the stand-in never fails, so there are none.
package com.chartboost.sdk.Model;

public final class CBError {

    private CBError() {
    }

    public enum CBImpressionError {
    }
}
