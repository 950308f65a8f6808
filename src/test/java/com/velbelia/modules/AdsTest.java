/*
 * Drives each ad network through Java's static entry points, as the engine would, and checks both
 * the views and activities the calls create and the engine lines the next frame delivers. Each
 * test initializes its network, loads and shows, then compares frame() with lines(...), which
 * appends OnDrawFrame. Ad responses read tag, ad type, result and parameter, and video responses
 * read tag, result and parameter. The analytics test reads FlurryAgent's log instead of the
 * engine's.
 */
package com.velbelia.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.eightfloor.piratesolitaire3.paymium.mob.R;
import com.google.android.gms.ads.AdView;
import com.jirbo.adcolony.AdColony;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.velbelia.application.Host;
import com.velbelia.application.Java;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

/** Each ad network from its Java.adInitialize* through the load and show calls, and analytics. */
public class AdsTest extends Host {

    @Test
    public void adColonyVideoWithItsCoins() throws Exception {
        Java.adInitializeAdColony("appId", new String[] { "zoneA", "zoneB" });
        // Initialization reports one ready video per zone, by its index in the zones array.
        assertEquals(lines("OnAdVideoResponse AdColony true 0", "OnAdVideoResponse AdColony true 1"), frame());

        Java.adLoadVideoAd("AdColony", "1");
        // Sets the reward that the next shown video grants: earned, named coins, worth 5.
        AdColony.setV4VCReward(true, "coins", 5);
        Java.adShowVideoAd("AdColony", "1");
        Java.adRequestCoins("AdColony");
        // The second request finds nothing left, so the five coins are reported only once.
        Java.adRequestCoins("AdColony");
        assertEquals(lines("OnAdVideoResponse AdColony true 1", "OnAdDidOpen AdColony", "OnAdDidClose AdColony",
                "OnAdPointsReceived AdColony 5"), frame());

        // In a recreated activity a reward counts once, and a skipped video counts nothing.
        close();
        // Recreates the activity through Host's close and launch, which clears the queued
        // callbacks and draws a frame.
        launch();
        Java.adShowVideoAd("AdColony", "1");
        // The first show still grants the earlier reward, and this skipped video grants nothing,
        // so one request reports 5.
        AdColony.setV4VCReward(false, "coins", 5);
        Java.adShowVideoAd("AdColony", "1");
        Java.adRequestCoins("AdColony");
        assertEquals(lines("OnAdDidOpen AdColony", "OnAdDidClose AdColony", "OnAdDidOpen AdColony",
                "OnAdDidClose AdColony", "OnAdPointsReceived AdColony 5"), frame());
    }

    @Test
    public void adMobBannerInterstitialAndCrossPromotion() throws Exception {
        // Only the banner unit, the banner size and the two interstitial units are given; the
        // parameter of a show picks the unit.
        Java.adInitializeAdMob("bannerUnit", "SMART_BANNER", "interstitialUnit", "crossUnit");
        ViewGroup ads = activity.findViewById(R.id.mainAd);

        Java.adLoadAd("AdMob", 0, "");
        Java.adShowAd("AdMob", 0, "");
        // The shown banner is the last view added to the ad container, and the -1 from
        // indexOfChild after hiding shows that it was removed.
        View banner = ads.getChildAt(ads.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        Java.adHideAd("AdMob", 0, "");
        assertEquals(-1, ads.indexOfChild(banner));

        Java.adLoadAd("AdMob", 2, "");
        Java.adShowAd("AdMob", 2, "");
        Java.adLoadAd("AdMob", 2, "CrossPromotion");
        Java.adShowAd("AdMob", 2, "CrossPromotion");
        // The parameter ends each response line, so an empty one leaves a trailing space. The
        // banner reports only its response, while each interstitial also opens and closes.
        assertEquals(lines("OnAdResponse AdMob 0 true ",
                "OnAdResponse AdMob 2 true ", "OnAdDidOpen AdMob", "OnAdDidClose AdMob",
                "OnAdResponse AdMob 2 true CrossPromotion", "OnAdDidOpen AdMob", "OnAdDidClose AdMob"), frame());
    }

    /**
     * No engine line arrives until the back key, which the interstitial consumes, closes it. The
     * response, open and close then arrive together.
     */
    @Test
    public void chartboostInterstitialHoldsTheGameUntilTheBackKeyClosesIt() throws Exception {
        Java.adInitializeChartboost("appId", "appSignature");
        Java.adLoadAd("Chartboost", 2, "");
        Java.adShowAd("Chartboost", 2, "Level");
        assertEquals(lines(), frame());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The response carries Default for the load's empty parameter; the show's Level appears in
        // no line.
        assertEquals(lines("OnAdResponse Chartboost 2 true Default", "OnAdDidOpen Chartboost",
                "OnAdDidClose Chartboost"), frame());
    }

    @Test
    public void flurryBannerAndFullscreen() throws Exception {
        Java.adInitializeFlurry("apiKey", "bottomSpace", "topSpace", "fullSpace");
        ViewGroup ads = activity.findViewById(R.id.mainAd);
        // Initialization adds Flurry's own layout as the ad container's last child, and banners go
        // inside it.
        ViewGroup flurryLayout = (ViewGroup) ads.getChildAt(ads.getChildCount() - 1);

        Java.adLoadAd("Flurry", 0, "");
        Java.adShowAd("Flurry", 0, "");
        assertEquals(1, flurryLayout.getChildCount());
        Java.adHideAd("Flurry", 0, "");
        assertEquals(0, flurryLayout.getChildCount());

        // Not ready yet: showing fetches it first.
        Java.adShowAd("Flurry", 2, "");
        Java.adShowAd("Flurry", 2, "");
        // Unlike AdMob's banner, Flurry's banner also reports an open. The pair of fullscreen
        // shows yields one response, one open and one close.
        assertEquals(lines("OnAdResponse Flurry 0 true ", "OnAdDidOpen Flurry",
                "OnAdResponse Flurry 2 true ", "OnAdDidOpen Flurry", "OnAdDidClose Flurry"), frame());
    }

    @Test
    public void analyticsEventsReachFlurry() throws Exception {
        Java.adInitializeFlurry("apiKey", "bottomSpace", "topSpace", "fullSpace");
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("level", "3");
        Java.analyticsLogEvent("Flurry", "levelStarted");
        Java.analyticsLogEvent("Flurry", "levelWon", parameters);

        StringBuilder sent = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            sent.append(item.msg).append('\n');
        }
        assertTrue(sent.toString(), sent.indexOf("levelStarted") >= 0);
        // (?s) lets '.' match the newlines joining the log messages, so the event name, then the
        // key, then the value must appear in that order.
        assertTrue(sent.toString(), sent.toString().matches("(?s).*levelWon.*level.*3.*"));
    }

    @Test
    public void millennialMediaInterstitial() throws Exception {
        Java.adInitializeMillennialMedia("apid");
        Java.adLoadAd(MillennialMediaWrapper.TAG, 2, "");
        Java.adShowAd(MillennialMediaWrapper.TAG, 2, "");
        // The tag in the lines is MillennialMediaWrapper.TAG as given.
        assertEquals(lines("OnAdResponse MillennialMediaWrapper 2 true ",
                "OnAdDidOpen MillennialMediaWrapper", "OnAdDidClose MillennialMediaWrapper"), frame());
    }

    @Test
    public void sponsorPayInterstitialOfferWallAndCoins() throws Exception {
        Java.adInitializeSponsorPay("appId", "securityToken");
        ShadowActivity shadow = shadowOf(activity);

        Java.adLoadAd("SponsorPay", 2, "");
        Java.adShowAd("SponsorPay", 2, "");
        // The interstitial is shown as a started activity and reports no open or close, only the
        // load's response.
        assertEquals("com.sponsorpay.publisher.INTERSTITIAL", shadow.getNextStartedActivity().getAction());
        Java.adShowOffersWall("SponsorPay");
        // The offer wall is started for a result, with its own request code.
        assertEquals(0x0200, shadow.getNextStartedActivityForResult().requestCode);
        assertEquals(lines("OnAdResponse SponsorPay 2 true "), frame());

        // Coins come from the currency server, asked on every resume.
        SponsorPayPublisher.setCoinsEarned(30);
        // A pause and resume prompt a fresh query for coins.
        controller.pause().resume();
        // Drains the lines that this pause and resume bring, so the next check sees only what the
        // coin requests cause.
        frame();
        Java.adRequestCoins("SponsorPay");
        Java.adRequestCoins("SponsorPay");
        // Two requests report the 30 coins once.
        assertEquals(lines("OnAdPointsReceived SponsorPay 30"), frame());
    }

    @Test
    public void unityAdsVideo() throws Exception {
        Java.adInitializeUnityAds("gameId");
        Java.adLoadVideoAd(UnityAdsWrapper.TAG, "rewardedVideo");
        Java.adShowVideoAd(UnityAdsWrapper.TAG, "rewardedVideo");
        // The placement comes back unchanged in the video response, and the show's start and
        // finish arrive as an open and a close.
        assertEquals(lines("OnAdVideoResponse UnityAds true rewardedVideo",
                "OnAdDidOpen UnityAds", "OnAdDidClose UnityAds"), frame());
    }
}
