// Stand-in for an Audience Network internal (com.facebook.ads, not served): fades a view when playback starts.
package com.facebook.ads.internal.view.video.plugins;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.internal.view.video.AdVideoView;
import com.facebook.ads.internal.view.video.PlayEvent;
import com.facebook.ads.internal.view.video.PlaySubscriber;

/**
 * In FADE_OUT_ON_PLAY mode the view is hidden two seconds after playback starts (with a fade when animated);
 * showPermanently brings it back and ends the auto fade.
 */
public class FadePlugin implements VideoPlugin {

    public enum Mode {
        FADE_OUT_ON_PLAY,
        VISIBLE
    }

    private static final long FADE_DELAY_MS = 2000;

    private final View view;
    private final boolean animated;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoFade;
    private final Runnable fadeOut = new Runnable() {
        @Override
        public void run() {
            if (animated) {
                view.animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (autoFade) {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    };
    private final PlaySubscriber playSubscriber = new PlaySubscriber() {
        @Override
        public void onEvent(PlayEvent event) {
            if (autoFade) {
                handler.removeCallbacks(fadeOut);
                handler.postDelayed(fadeOut, FADE_DELAY_MS);
            }
        }
    };

    public FadePlugin(View view, Mode mode, boolean animated) {
        this.view = view;
        this.animated = animated;
        this.autoFade = mode == Mode.FADE_OUT_ON_PLAY;
    }

    @Override
    public void onAttach(AdVideoView videoView) {
        videoView.getEventBus().register(playSubscriber);
    }

    @Override
    public void onDetach(AdVideoView videoView) {
        videoView.getEventBus().unregister(playSubscriber);
        handler.removeCallbacks(fadeOut);
    }

    public boolean isAutoFadeEnabled() {
        return autoFade;
    }

    public void showPermanently() {
        autoFade = false;
        handler.removeCallbacks(fadeOut);
        view.animate().cancel();
        view.setAlpha(1f);
        view.setVisibility(View.VISIBLE);
    }
}
