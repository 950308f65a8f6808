// Stand-in for the AdColony SDK: serves a blank ad to every request; no network.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AdColony {

    static final List<String> zones = new ArrayList<String>();
    static final List<AdColonyAdAvailabilityListener> availabilityListeners =
            new ArrayList<AdColonyAdAvailabilityListener>();
    static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
    static boolean resumed;
    static AdColonyV4VCReward reward;

    private AdColony() {
    }

    public static void configure(Activity activity, String clientOptions, String appId,
            String... zoneIds) {
        zones.clear();
        zones.addAll(Arrays.asList(zoneIds));
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.remove(listener);
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.remove(listener);
    }

    /** Every configured zone becomes available, and each availability listener is told so. */
    public static void resume(Activity activity) {
        resumed = true;
        for (AdColonyAdAvailabilityListener listener
                : new ArrayList<AdColonyAdAvailabilityListener>(availabilityListeners)) {
            for (String zone : new ArrayList<String>(zones)) {
                listener.onAdColonyAdAvailabilityChange(true, zone);
            }
        }
    }

    public static void pause() {
        resumed = false;
    }

    /** For tests: the reward that each following V4VC show gives (success false: skipped). None before. */
    public static void setV4VCReward(boolean success, String name, int amount) {
        reward = new AdColonyV4VCReward(success, name, amount);
    }
}
