// Stand-in for an Audience Network internal (com.facebook.ads, not served): the skip button.
package com.facebook.ads.internal.view.video.plugins;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.facebook.ads.internal.view.video.AdVideoView;
import com.facebook.ads.internal.view.video.ProgressEvent;
import com.facebook.ads.internal.view.video.ProgressSubscriber;

/** Counts down the seconds until the video may be skipped, then offers the skip. */
public class SkipButtonPlugin extends TextView implements VideoPlugin {

    public enum ButtonMode {
        SKIP_BUTTON_MODE,
        CLOSE_BUTTON_MODE
    }

    private final int skipSeconds;
    private ButtonMode buttonMode = ButtonMode.SKIP_BUTTON_MODE;
    private int position;
    private final ProgressSubscriber progressSubscriber = new ProgressSubscriber() {
        @Override
        public void onEvent(ProgressEvent event) {
            position = event.getPosition();
            showState();
        }
    };

    public SkipButtonPlugin(Context context, int skipSeconds, int color) {
        super(context);
        this.skipSeconds = skipSeconds;
        setTextColor(color);
        setGravity(Gravity.CENTER);
        showState();
    }

    public void setButtonMode(ButtonMode buttonMode) {
        this.buttonMode = buttonMode;
        showState();
    }

    public int getSkipSeconds() {
        return skipSeconds;
    }

    /** True once the countdown has run out. */
    public boolean canSkip() {
        return position >= skipSeconds * 1000;
    }

    @Override
    public void onAttach(AdVideoView videoView) {
        videoView.getEventBus().register(progressSubscriber);
    }

    @Override
    public void onDetach(AdVideoView videoView) {
        videoView.getEventBus().unregister(progressSubscriber);
    }

    private void showState() {
        if (!canSkip()) {
            setText(String.valueOf((skipSeconds * 1000 - position + 999) / 1000));
        } else {
            setText(buttonMode == ButtonMode.SKIP_BUTTON_MODE ? "Skip \u203A" : "\u2715");
        }
    }
}
