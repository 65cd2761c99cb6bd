// Stand-in for an Audience Network internal (com.facebook.ads, not served): the loading spinner.
package com.facebook.ads.internal.view.video.plugins;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.ads.internal.view.video.AdVideoView;
import com.facebook.ads.internal.view.video.PlayEvent;
import com.facebook.ads.internal.view.video.PlaySubscriber;

/** Spins until playback starts. */
public class BufferingSpinnerPlugin extends ProgressBar implements VideoPlugin {

    private final PlaySubscriber playSubscriber = new PlaySubscriber() {
        @Override
        public void onEvent(PlayEvent event) {
            setVisibility(View.GONE);
        }
    };

    public BufferingSpinnerPlugin(Context context) {
        super(context);
        setIndeterminate(true);
    }

    @Override
    public void onAttach(AdVideoView videoView) {
        videoView.getEventBus().register(playSubscriber);
    }

    @Override
    public void onDetach(AdVideoView videoView) {
        videoView.getEventBus().unregister(playSubscriber);
    }
}
