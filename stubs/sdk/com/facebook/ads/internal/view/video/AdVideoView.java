// Stand-in for an Audience Network internal (com.facebook.ads, not served): the ad's video view.
package com.facebook.ads.internal.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.facebook.ads.internal.events.EventBus;
import com.facebook.ads.internal.view.video.plugins.VideoPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the ad's video in a platform VideoView and publishes what happens on its EventBus: PlayEvent,
 * ProgressEvent every 250 ms while playing, CompletionEvent, ErrorEvent and TouchEvent. Plugins attached with
 * addPlugin follow those events.
 */
public class AdVideoView extends FrameLayout {

    private static final int PROGRESS_INTERVAL_MS = 250;

    private final VideoView videoView;
    private final EventBus eventBus = new EventBus();
    private final List<VideoPlugin> plugins = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (state == VideoState.STARTED) {
                eventBus.publish(new ProgressEvent(getCurrentPosition(), getDuration()));
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };
    private VideoState state = VideoState.IDLE;
    private boolean autoplay = true;
    private boolean fullScreen;
    private boolean muted;
    private boolean hasAudio = true;
    private MediaPlayer mediaPlayer;

    public AdVideoView(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                hasAudio = detectAudio(mp);
                applyVolume();
                if (state == VideoState.PREPARING) {
                    state = VideoState.PREPARED;
                    if (autoplay) {
                        start(StartMethod.AUTO_STARTED);
                    }
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                complete(false);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = VideoState.ERROR;
                handler.removeCallbacks(progressTick);
                eventBus.publish(new ErrorEvent(what, extra));
                return true;
            }
        });
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /** Playback then waits for start(); by default a prepared video starts by itself. */
    public void disableAutoplay() {
        autoplay = false;
    }

    /** In full screen the video fills the view. */
    public void setIsFullScreen(boolean isFullScreen) {
        fullScreen = isFullScreen;
        int size = fullScreen ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        videoView.setLayoutParams(new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setVideoURI(String uri) {
        state = VideoState.PREPARING;
        videoView.setVideoURI(Uri.parse(uri));
    }

    public void addPlugin(VideoPlugin plugin) {
        plugins.add(plugin);
        plugin.onAttach(this);
    }

    public void removeAllPlugins() {
        for (VideoPlugin plugin : new ArrayList<>(plugins)) {
            plugin.onDetach(this);
        }
        plugins.clear();
    }

    public void start(StartMethod startMethod) {
        if (state == VideoState.STARTED || state == VideoState.PLAYBACK_COMPLETED) {
            return;
        }
        videoView.start();
        state = VideoState.STARTED;
        eventBus.publish(new PlayEvent(startMethod));
        handler.removeCallbacks(progressTick);
        handler.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
    }

    /** Pauses a playing video; userTriggered tells whether the user asked for it. */
    public void pause(boolean userTriggered) {
        if (state == VideoState.STARTED) {
            videoView.pause();
            state = VideoState.PAUSED;
            handler.removeCallbacks(progressTick);
        }
    }

    public void seekTo(int positionMs) {
        videoView.seekTo(positionMs);
    }

    /** Ends playback as if the video had reached its end. */
    public void skip() {
        if (state != VideoState.PLAYBACK_COMPLETED) {
            videoView.pause();
            complete(true);
        }
    }

    public void stop() {
        handler.removeCallbacks(progressTick);
        videoView.stopPlayback();
        mediaPlayer = null;
        state = VideoState.IDLE;
    }

    public void destroy() {
        stop();
        removeAllPlugins();
    }

    public VideoState getState() {
        return state;
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    /** Whether the loaded video has sound (assumed until it is prepared). */
    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        eventBus.publish(new TouchEvent(this, ev));
        return false;
    }

    private void complete(boolean skipped) {
        state = VideoState.PLAYBACK_COMPLETED;
        handler.removeCallbacks(progressTick);
        eventBus.publish(new CompletionEvent(skipped));
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    private static boolean detectAudio(MediaPlayer mp) {
        try {
            for (MediaPlayer.TrackInfo track : mp.getTrackInfo()) {
                if (track.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException e) {
            return true;
        }
    }
}
