// Stand-in for the Chartboost SDK: log levels; the stand-in logs nothing.
package com.chartboost.sdk.Libraries;

public final class CBLogging {

    private CBLogging() {
    }

    public enum Level {
        NONE
    }
}
