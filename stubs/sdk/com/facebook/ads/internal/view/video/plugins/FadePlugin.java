// Stand-in for an Audience Network internal (com.facebook.ads, not served): fades a view when playback starts.
package com.facebook.ads.internal.view.video.plugins;

import android.view.View;

/** Would fade the view out once playback starts; nothing fades here, so the view stays as it is. */
public class FadePlugin implements VideoPlugin {

    public enum Mode {
        FADE_OUT_ON_PLAY
    }

    public FadePlugin(View view, Mode mode, boolean animated) {
    }

    public boolean isAutoFadeEnabled() {
        return false;
    }

    public void showPermanently() {
    }
}
