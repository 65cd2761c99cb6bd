// Stand-in for an Audience Network internal (com.facebook.ads, not served): the end card after the video.
package com.facebook.ads.internal.view.endcard;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.internal.adapters.RewardedVideoAdData;
import com.facebook.ads.internal.logging.AdEventTracker;
import com.facebook.ads.rewardedvideo.AdActivityController;
import com.facebook.ads.rewardedvideo.BlurredBackgroundLoader;

/**
 * Decides the layout around the video (skip button or toolbar) and builds the end card the ad data asks for:
 * a large info panel, a row of screenshots, or the advertiser's HTML markup in a WebView.
 */
public class EndCardController {

    private final Context context;
    private final AdEventTracker tracker;
    private final RewardedVideoAdData adData;
    private final AdActivityController.Listener listener;
    private View endCard;

    public EndCardController(Context context, AdEventTracker tracker, RewardedVideoAdData adData, AdActivityController.Listener listener) {
        this.context = context;
        this.tracker = tracker;
        this.adData = adData;
        this.listener = listener;
    }

    public EndCardType getEndCardType() {
        return adData.getEndCardType();
    }

    /** True when the video gets a skip button instead of the toolbar. */
    public boolean usesSkipButton() {
        return adData.usesSkipButton();
    }

    /** Builds the end card ahead of time, so its images load while the video ends. */
    public void prepareEndCard() {
        if (endCard != null) {
            return;
        }
        int height = (int) (72 * context.getResources().getDisplayMetrics().density);
        switch (getEndCardType()) {
            case INFO:
                AdInfoView info = new AdInfoView(context, height, adData.getPlacement(), tracker, listener, true, true);
                info.setInfo(adData);
                endCard = info;
                break;
            case SCREENSHOTS:
                LinearLayout row = new LinearLayout(context);
                for (String url : adData.getScreenshotUrls()) {
                    ImageView shot = new ImageView(context);
                    shot.setAdjustViewBounds(true);
                    row.addView(shot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    new BlurredBackgroundLoader(shot, 1).load(url);
                }
                HorizontalScrollView scroll = new HorizontalScrollView(context);
                scroll.addView(row);
                endCard = scroll;
                break;
            case MARKUP:
                WebView web = new WebView(context);
                web.loadDataWithBaseURL(null, adData.getMarkup(), "text/html", "utf-8", null);
                endCard = web;
                break;
        }
    }

    public Pair<EndCardType, View> buildEndCard() {
        prepareEndCard();
        return new Pair<>(getEndCardType(), endCard);
    }

    public void destroy() {
        if (endCard instanceof WebView) {
            ((WebView) endCard).destroy();
        }
        endCard = null;
    }
}
