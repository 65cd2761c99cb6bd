// Stand-in for an Audience Network internal (com.facebook.ads, not served): the mute button.
package com.facebook.ads.internal.view.video.plugins;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.internal.view.video.AdVideoView;

/** A button that mutes and unmutes the attached video. */
public class VolumeTogglePlugin extends TextView implements VideoPlugin {

    private AdVideoView videoView;

    public VolumeTogglePlugin(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setContentDescription("Mute");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    videoView.setMuted(!videoView.isMuted());
                    showState();
                }
            }
        });
        showState();
    }

    @Override
    public void onAttach(AdVideoView videoView) {
        this.videoView = videoView;
        showState();
    }

    @Override
    public void onDetach(AdVideoView videoView) {
        this.videoView = null;
    }

    private void showState() {
        boolean muted = videoView != null && videoView.isMuted();
        setText(muted ? "\uD83D\uDD07" : "\uD83D\uDD0A");
    }
}
