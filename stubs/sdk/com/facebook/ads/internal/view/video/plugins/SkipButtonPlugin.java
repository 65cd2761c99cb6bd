// Stand-in for an Audience Network internal (com.facebook.ads, not served): the skip button.
package com.facebook.ads.internal.view.video.plugins;

import android.content.Context;
import android.view.View;

/** The skip button; with no playback to count down, the video may be skipped at once. */
public class SkipButtonPlugin extends View implements VideoPlugin {

    public enum ButtonMode {
        SKIP_BUTTON_MODE
    }

    private final int skipSeconds;

    public SkipButtonPlugin(Context context, int skipSeconds, int color) {
        super(context);
        this.skipSeconds = skipSeconds;
    }

    public void setButtonMode(ButtonMode buttonMode) {
    }

    public int getSkipSeconds() {
        return skipSeconds;
    }

    public boolean canSkip() {
        return true;
    }
}
