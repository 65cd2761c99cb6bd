// Stand-in for an Audience Network internal (com.facebook.ads, not served): subscriber to PlayEvent.
package com.facebook.ads.internal.view.video;

import com.facebook.ads.internal.events.Subscriber;

/** Receives PlayEvents: playback started. */
public abstract class PlaySubscriber extends Subscriber<PlayEvent> {

    @Override
    public Class<PlayEvent> getEventType() {
        return PlayEvent.class;
    }
}
