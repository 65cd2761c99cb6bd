// Stand-in for an Audience Network internal (com.facebook.ads, not served): logs the video's events.
package com.facebook.ads.internal.view.video;

import android.content.Context;

import com.facebook.ads.internal.logging.AdEventTracker;

/** Would log the video's events to the ad server; there is none here, so it logs nothing. */
public class VideoEventLogger {

    public VideoEventLogger(Context context, AdEventTracker tracker, AdVideoView videoView, String clientToken) {
    }

    public void destroy() {
    }
}
