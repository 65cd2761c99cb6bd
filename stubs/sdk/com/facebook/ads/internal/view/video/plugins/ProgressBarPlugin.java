// Stand-in for an Audience Network internal (com.facebook.ads, not served): the playback progress bar.
package com.facebook.ads.internal.view.video.plugins;

import android.content.Context;
import android.widget.ProgressBar;

import com.facebook.ads.internal.view.video.AdVideoView;
import com.facebook.ads.internal.view.video.CompletionEvent;
import com.facebook.ads.internal.view.video.CompletionSubscriber;
import com.facebook.ads.internal.view.video.ProgressEvent;
import com.facebook.ads.internal.view.video.ProgressSubscriber;

/** Shows how much of the video has played. */
public class ProgressBarPlugin extends ProgressBar implements VideoPlugin {

    private AdVideoView videoView;
    private final ProgressSubscriber progressSubscriber = new ProgressSubscriber() {
        @Override
        public void onEvent(ProgressEvent event) {
            if (event.getDuration() > 0) {
                setMax(event.getDuration());
                setProgress(event.getPosition());
            }
        }
    };
    private final CompletionSubscriber completionSubscriber = new CompletionSubscriber() {
        @Override
        public void onEvent(CompletionEvent event) {
            setProgress(getMax());
        }
    };

    public ProgressBarPlugin(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    @Override
    public void onAttach(AdVideoView videoView) {
        this.videoView = videoView;
        videoView.getEventBus().register(progressSubscriber, completionSubscriber);
    }

    @Override
    public void onDetach(AdVideoView videoView) {
        videoView.getEventBus().unregister(progressSubscriber, completionSubscriber);
        this.videoView = null;
    }

    /** Stops following the video. */
    public void destroy() {
        if (videoView != null) {
            onDetach(videoView);
        }
    }
}
