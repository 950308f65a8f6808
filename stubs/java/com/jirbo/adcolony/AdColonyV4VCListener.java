// Stand-in for the AdColony SDK: told of each reward a rewarded video gives.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {

    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
