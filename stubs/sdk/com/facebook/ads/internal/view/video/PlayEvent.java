// Stand-in for an Audience Network internal (com.facebook.ads, not served): playback started.
package com.facebook.ads.internal.view.video;

import com.facebook.ads.internal.events.Event;

/** Playback started, by the user or automatically. */
public class PlayEvent extends Event {

    private final StartMethod startMethod;

    public PlayEvent(StartMethod startMethod) {
        this.startMethod = startMethod;
    }

    public StartMethod getStartMethod() {
        return startMethod;
    }
}
