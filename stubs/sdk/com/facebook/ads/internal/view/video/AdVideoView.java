// Stand-in for an Audience Network internal (com.facebook.ads, not served): the ad's video view.
package com.facebook.ads.internal.view.video;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.ads.internal.events.EventBus;
import com.facebook.ads.internal.view.video.plugins.VideoPlugin;

/**
 * Where the ad's video would play. Nothing plays: the view keeps the player's state and publishes on its EventBus
 * what the host's actions cause: PlayEvent when started, CompletionEvent when skipped, TouchEvent when touched.
 */
public class AdVideoView extends View {

    private final EventBus eventBus = new EventBus();
    private VideoState state = VideoState.IDLE;

    public AdVideoView(Context context) {
        super(context);
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void disableAutoplay() {
    }

    public void setIsFullScreen(boolean isFullScreen) {
    }

    public void setVideoURI(String uri) {
    }

    public void addPlugin(VideoPlugin plugin) {
    }

    public void removeAllPlugins() {
    }

    public void start(StartMethod startMethod) {
        if (state != VideoState.STARTED && state != VideoState.PLAYBACK_COMPLETED) {
            state = VideoState.STARTED;
            eventBus.publish(new PlayEvent());
        }
    }

    public void pause(boolean userTriggered) {
        if (state == VideoState.STARTED) {
            state = VideoState.PAUSED;
        }
    }

    public void seekTo(int positionMs) {
    }

    /** Ends playback as if the video had reached its end. */
    public void skip() {
        if (state != VideoState.PLAYBACK_COMPLETED) {
            state = VideoState.PLAYBACK_COMPLETED;
            eventBus.publish(new CompletionEvent());
        }
    }

    public void stop() {
        state = VideoState.IDLE;
    }

    public void destroy() {
        stop();
    }

    public VideoState getState() {
        return state;
    }

    public int getDuration() {
        return 0;
    }

    public int getCurrentPosition() {
        return 0;
    }

    /** No video is loaded, so there is no sound. */
    public boolean hasAudio() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        eventBus.publish(new TouchEvent(this, event));
        return super.onTouchEvent(event);
    }
}
