// Stand-in for the AdColony SDK: common base of its ads; a blank ad, no network.
package com.jirbo.adcolony;

import java.util.ArrayList;

public abstract class AdColonyAd {

    final String zoneId;
    AdColonyAdListener listener;

    AdColonyAd(String zoneId) {
        this.zoneId = zoneId;
    }

    /** Ready while the zone is configured and AdColony is resumed. */
    public boolean isReady() {
        return AdColony.resumed && AdColony.zones.contains(zoneId);
    }

    /** A ready ad starts and finishes at once; a rewarded one pays out in between. */
    public void show() {
        if (!isReady()) {
            return;
        }
        if (listener != null) {
            listener.onAdColonyAdStarted(this);
        }
        AdColonyV4VCReward reward = AdColony.reward;
        if (this instanceof AdColonyV4VCAd && reward != null) {
            for (AdColonyV4VCListener v4vcListener
                    : new ArrayList<AdColonyV4VCListener>(AdColony.v4vcListeners)) {
                v4vcListener.onAdColonyV4VCReward(reward);
            }
        }
        if (listener != null) {
            listener.onAdColonyAdAttemptFinished(this);
        }
    }
}
