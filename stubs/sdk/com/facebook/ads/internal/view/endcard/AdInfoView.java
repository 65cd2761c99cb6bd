// Stand-in for an Audience Network internal (com.facebook.ads, not served): the ad's info panel.
package com.facebook.ads.internal.view.endcard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.internal.adapters.AdPlacement;
import com.facebook.ads.internal.adapters.RewardedVideoAdData;
import com.facebook.ads.internal.logging.AdEventTracker;
import com.facebook.ads.rewardedvideo.AdActivityController;
import com.facebook.ads.rewardedvideo.BlurredBackgroundLoader;
import com.facebook.ads.rewardedvideo.RewardedVideoEvent;

import java.util.HashMap;

/**
 * The ad's icon, title, subtitle and call-to-action button. A tap on the button logs a click, reports it to the
 * activity and opens the ad's click URL.
 */
public class AdInfoView extends LinearLayout {

    private final AdEventTracker tracker;
    private final AdActivityController.Listener listener;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView subtitleView;
    private final Button callToActionButton;
    private final boolean large;
    private RewardedVideoAdData adData;

    public AdInfoView(Context context, int height, AdPlacement placement, AdEventTracker tracker,
                      AdActivityController.Listener listener, boolean large, boolean showCallToAction) {
        super(context);
        this.tracker = tracker;
        this.listener = listener;
        this.large = large;
        setId(View.generateViewId());
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(height);
        iconView = new ImageView(context);
        addView(iconView, new LayoutParams(height, height));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        subtitleView = new TextView(context);
        titleView.setTextColor(placement.getTextColor());
        subtitleView.setTextColor(placement.getTextColor());
        texts.addView(titleView);
        texts.addView(subtitleView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        callToActionButton = new Button(context);
        callToActionButton.setBackgroundColor(placement.getAccentColor());
        callToActionButton.setTextColor(placement.getTextColor());
        callToActionButton.setVisibility(showCallToAction ? View.VISIBLE : View.GONE);
        callToActionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCallToAction();
            }
        });
        addView(callToActionButton);
        updateLayout(context.getResources().getConfiguration().orientation);
    }

    public void setInfo(RewardedVideoAdData adData) {
        this.adData = adData;
        titleView.setText(adData.getTitle());
        subtitleView.setText(adData.getSubtitle());
        callToActionButton.setText(adData.getCallToAction());
        new BlurredBackgroundLoader(iconView, 1).load(adData.getIconUrl());
    }

    /** Large panels stack their parts in portrait; otherwise they sit in a row. */
    public void updateLayout(int orientation) {
        setOrientation(large && orientation == Configuration.ORIENTATION_PORTRAIT ? VERTICAL : HORIZONTAL);
    }

    /** Shows the call-to-action button too. */
    public void showFullInfo() {
        callToActionButton.setVisibility(View.VISIBLE);
    }

    private void onCallToAction() {
        if (adData == null) {
            return;
        }
        tracker.log("click", adData.getClientToken(), new HashMap<String, String>());
        if (listener != null) {
            listener.onEvent(RewardedVideoEvent.REWARDED_VIDEO_AD_CLICK.getEventName());
        }
        if (!TextUtils.isEmpty(adData.getClickUrl())) {
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(adData.getClickUrl()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
                // nothing on the device opens the link
            }
        }
    }
}
