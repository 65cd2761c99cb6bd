// Stand-in for an Audience Network internal (com.facebook.ads, not served): the toolbar over the rewarded video.
package com.facebook.ads.rewardedvideo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.internal.adapters.AdPlacement;
import com.facebook.ads.internal.view.video.plugins.VideoPlugin;

/** A strip over the video with the ad's title; a tap on it is a tap on its close button, which goes to the ToolbarListener. */
public class RewardedVideoToolbar extends TextView implements VideoPlugin {

    public interface ToolbarListener {
        void onCloseClicked();
    }

    private ToolbarListener toolbarListener;

    public RewardedVideoToolbar(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolbarListener != null) {
                    toolbarListener.onCloseClicked();
                }
            }
        });
    }

    public void setAdInfo(String title, String subtitle, String iconUrl, String callToAction, String clientToken, int skipSeconds) {
        setText(title);
    }

    public void hideCountdown() {
    }

    public void showAdDetails() {
    }

    public void setCompleted(boolean completed) {
    }

    public void applyPlacement(AdPlacement placement, boolean fullScreen) {
    }

    public void setToolbarListener(ToolbarListener listener) {
        toolbarListener = listener;
    }
}
