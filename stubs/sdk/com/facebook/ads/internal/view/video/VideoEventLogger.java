// Stand-in for an Audience Network internal (com.facebook.ads, not served): logs the video's events.
package com.facebook.ads.internal.view.video;

import android.content.Context;

import com.facebook.ads.internal.logging.AdEventTracker;

import java.util.HashMap;
import java.util.Map;

/** Logs the video's start, completion and errors to the ad's tracker, under the ad's client token. */
public class VideoEventLogger {

    private final AdVideoView videoView;
    private final PlaySubscriber playSubscriber;
    private final CompletionSubscriber completionSubscriber;
    private final ErrorSubscriber errorSubscriber;

    public VideoEventLogger(Context context, final AdEventTracker tracker, final AdVideoView videoView, final String clientToken) {
        this.videoView = videoView;
        playSubscriber = new PlaySubscriber() {
            @Override
            public void onEvent(PlayEvent event) {
                tracker.log("video_start", clientToken, position("start_method", event.getStartMethod().name()));
            }
        };
        completionSubscriber = new CompletionSubscriber() {
            @Override
            public void onEvent(CompletionEvent event) {
                tracker.log(event.isSkipped() ? "video_skip" : "video_complete", clientToken, position(null, null));
            }
        };
        errorSubscriber = new ErrorSubscriber() {
            @Override
            public void onEvent(ErrorEvent event) {
                tracker.log("video_error", clientToken, position("what", String.valueOf(event.getWhat())));
            }
        };
        videoView.getEventBus().register(playSubscriber, completionSubscriber, errorSubscriber);
    }

    public void destroy() {
        videoView.getEventBus().unregister(playSubscriber, completionSubscriber, errorSubscriber);
    }

    private Map<String, String> position(String key, String value) {
        Map<String, String> data = new HashMap<>();
        data.put("time", String.valueOf(videoView.getCurrentPosition()));
        if (key != null) {
            data.put(key, value);
        }
        return data;
    }
}
