// Stand-in for an Audience Network internal (com.facebook.ads, not served): the end card after the video.
package com.facebook.ads.internal.view.endcard;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.facebook.ads.internal.adapters.RewardedVideoAdData;
import com.facebook.ads.internal.logging.AdEventTracker;
import com.facebook.ads.rewardedvideo.AdActivityController;

/**
 * Decides the layout around the video (skip button or toolbar) from the ad data. The end card, whatever type the
 * ad data names, is an AdInfoView with the ad's title: no screenshots, no markup.
 */
public class EndCardController {

    private final Context context;
    private final RewardedVideoAdData adData;

    public EndCardController(Context context, AdEventTracker tracker, RewardedVideoAdData adData, AdActivityController.Listener listener) {
        this.context = context;
        this.adData = adData;
    }

    public EndCardType getEndCardType() {
        return adData.getEndCardType();
    }

    /** True when the video gets a skip button instead of the toolbar. */
    public boolean usesSkipButton() {
        return adData.usesSkipButton();
    }

    public void prepareEndCard() {
    }

    public Pair<EndCardType, View> buildEndCard() {
        AdInfoView info = new AdInfoView(context, 0, adData.getPlacement(), null, null, true, true);
        info.setInfo(adData);
        return new Pair<>(getEndCardType(), info);
    }

    public void destroy() {
    }
}
