// Stand-in for the Flurry ads SDK: serves a blank ad to every request; no network.
package com.flurry.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAds {

    private static FlurryAdListener listener;
    private static final Map<String, FlurryAdSize> ready = new HashMap<String, FlurryAdSize>();
    private static final Map<String, View> banners = new HashMap<String, View>();

    private FlurryAds() {
    }

    public static void setAdListener(FlurryAdListener listener) {
        FlurryAds.listener = listener;
    }

    /** The ad is ready at once. */
    public static void fetchAd(Context context, String space, ViewGroup viewGroup, FlurryAdSize size) {
        ready.put(space, size);
        if (listener != null) {
            listener.spaceDidReceiveAd(space);
        }
    }

    public static boolean isAdReady(String space) {
        return ready.containsKey(space);
    }

    /**
     * A ready banner is added to the ViewGroup as a blank View until removeAd; a ready fullscreen
     * ad closes at once. Either way the ad is used up.
     */
    public static void displayAd(Context context, String space, ViewGroup viewGroup) {
        FlurryAdSize size = ready.get(space);
        if (size == null) {
            return;
        }
        boolean banner = size == FlurryAdSize.BANNER_TOP || size == FlurryAdSize.BANNER_BOTTOM;
        FlurryAdType type = banner ? FlurryAdType.WEB_BANNER : FlurryAdType.WEB_TAKEOVER;
        if (listener != null && !listener.shouldDisplayAd(space, type)) {
            return;
        }
        ready.remove(space);
        if (banner) {
            View old = banners.remove(space);
            if (old != null && old.getParent() instanceof ViewGroup) {
                ((ViewGroup) old.getParent()).removeView(old);
            }
            View view = new View(context);
            viewGroup.addView(view);
            banners.put(space, view);
        } else if (listener != null) {
            listener.onAdClosed(space);
        }
    }

    public static void removeAd(Context context, String space, ViewGroup viewGroup) {
        View view = banners.remove(space);
        if (view != null) {
            viewGroup.removeView(view);
        }
    }
}
