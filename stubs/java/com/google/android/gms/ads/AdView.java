// Stand-in for the Google Mobile Ads SDK: a banner that is a plain empty View; no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** The blank banner needs no loading. */
    public void loadAd(AdRequest request) {
    }

    /** The blank banner holds nothing to release. */
    public void destroy() {
    }
}
