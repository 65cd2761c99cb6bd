// Stand-in for an Audience Network internal (com.facebook.ads, not served): subscriber to ProgressEvent.
package com.facebook.ads.internal.view.video;

import com.facebook.ads.internal.events.Subscriber;

/** Receives ProgressEvents: playback moved on. */
public abstract class ProgressSubscriber extends Subscriber<ProgressEvent> {

    @Override
    public Class<ProgressEvent> getEventType() {
        return ProgressEvent.class;
    }
}
