// Stand-in for an Audience Network internal (com.facebook.ads, not served): the ad's info panel.
package com.facebook.ads.internal.view.endcard;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.internal.adapters.AdPlacement;
import com.facebook.ads.internal.adapters.RewardedVideoAdData;
import com.facebook.ads.internal.logging.AdEventTracker;
import com.facebook.ads.rewardedvideo.AdActivityController;

/** The ad's title, as plain text; no icon, no call-to-action button. */
public class AdInfoView extends TextView {

    public AdInfoView(Context context, int height, AdPlacement placement, AdEventTracker tracker,
                      AdActivityController.Listener listener, boolean large, boolean showCallToAction) {
        super(context);
        setId(View.generateViewId());
    }

    public void setInfo(RewardedVideoAdData adData) {
        setText(adData.getTitle());
    }

    public void updateLayout(int orientation) {
    }

    public void showFullInfo() {
    }
}
