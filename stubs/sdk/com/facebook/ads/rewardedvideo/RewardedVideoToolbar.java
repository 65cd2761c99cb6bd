// Stand-in for an Audience Network internal (com.facebook.ads, not served): the toolbar over the rewarded video.
package com.facebook.ads.rewardedvideo;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.internal.adapters.AdPlacement;
import com.facebook.ads.internal.view.video.AdVideoView;
import com.facebook.ads.internal.view.video.ProgressEvent;
import com.facebook.ads.internal.view.video.ProgressSubscriber;
import com.facebook.ads.internal.view.video.plugins.VideoPlugin;

/**
 * A strip over the video: the ad's title and subtitle, a countdown of the seconds left until the reward, and a
 * close button that appears when the ad is completed. A tap on the close button goes to the ToolbarListener.
 */
public class RewardedVideoToolbar extends LinearLayout implements VideoPlugin {

    public interface ToolbarListener {
        void onCloseClicked();
    }

    private final TextView titleView;
    private final TextView subtitleView;
    private final TextView countdownView;
    private final TextView closeButton;
    private ToolbarListener toolbarListener;
    private final ProgressSubscriber progressSubscriber = new ProgressSubscriber() {
        @Override
        public void onEvent(ProgressEvent event) {
            int left = Math.max(0, (event.getDuration() - event.getPosition() + 999) / 1000);
            countdownView.setText(String.valueOf(left));
        }
    };

    public RewardedVideoToolbar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        subtitleView = new TextView(context);
        texts.addView(titleView);
        texts.addView(subtitleView);
        texts.setVisibility(View.INVISIBLE);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        countdownView = new TextView(context);
        addView(countdownView);
        closeButton = new TextView(context);
        closeButton.setText("\u2715");
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    toolbarListener.onCloseClicked();
                }
            }
        });
        addView(closeButton);
    }

    public void setAdInfo(String title, String subtitle, String iconUrl, String callToAction, String clientToken, int skipSeconds) {
        titleView.setText(title);
        subtitleView.setText(subtitle);
        countdownView.setText(skipSeconds > 0 ? String.valueOf(skipSeconds) : "");
    }

    public void hideCountdown() {
        countdownView.setVisibility(View.GONE);
    }

    public void showAdDetails() {
        ((View) titleView.getParent()).setVisibility(View.VISIBLE);
    }

    /** A completed ad shows the close button in place of the countdown. */
    public void setCompleted(boolean completed) {
        closeButton.setVisibility(completed ? View.VISIBLE : View.GONE);
        countdownView.setVisibility(completed ? View.GONE : countdownView.getVisibility());
    }

    public void applyPlacement(AdPlacement placement, boolean fullScreen) {
        int textColor = placement.getTextColor();
        titleView.setTextColor(textColor);
        subtitleView.setTextColor(textColor);
        countdownView.setTextColor(textColor);
        closeButton.setTextColor(textColor);
        setBackgroundColor(fullScreen ? Color.TRANSPARENT : placement.getBackgroundColor());
    }

    public void setToolbarListener(ToolbarListener listener) {
        toolbarListener = listener;
    }

    @Override
    public void onAttach(AdVideoView videoView) {
        videoView.getEventBus().register(progressSubscriber);
    }

    @Override
    public void onDetach(AdVideoView videoView) {
        videoView.getEventBus().unregister(progressSubscriber);
    }
}
