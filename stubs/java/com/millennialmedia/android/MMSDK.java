// Stand-in for the Millennial Media SDK: nothing to set up; no network.
package com.millennialmedia.android;

import android.content.Context;

public final class MMSDK {

    private MMSDK() {
    }

    public static void initialize(Context context) {
    }
}
