// Stand-in for an Audience Network internal (com.facebook.ads, not served): playback progress.
package com.facebook.ads.internal.view.video;

import com.facebook.ads.internal.events.Event;

/** The playback position and the video's duration, in milliseconds. */
public class ProgressEvent extends Event {

    private final int position;
    private final int duration;

    public ProgressEvent(int position, int duration) {
        this.position = position;
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }
}
