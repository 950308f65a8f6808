// Stand-in for the Millennial Media SDK: serves a blank interstitial to every request; no network.
package com.millennialmedia.android;

import android.content.Context;

public class MMInterstitial implements MMAd {

    private RequestListener listener;
    private boolean available;

    public MMInterstitial(Context context) {
    }

    public void setApid(String apid) {
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /** The ad is available at once. */
    public void fetch() {
        available = true;
        if (listener != null) {
            listener.requestCompleted(this);
        }
    }

    public boolean isAdAvailable() {
        return available;
    }

    /** An available ad opens and closes at once, and is used up. */
    public void display() {
        if (!available) {
            return;
        }
        available = false;
        if (listener != null) {
            listener.MMAdOverlayLaunched(this);
            listener.MMAdOverlayClosed(this);
        }
    }
}
