// Stand-in for an Audience Network internal (com.facebook.ads, not served): subscriber to TouchEvent.
package com.facebook.ads.internal.view.video;

import com.facebook.ads.internal.events.Subscriber;

/** Receives TouchEvents: the user touched the video. */
public abstract class TouchSubscriber extends Subscriber<TouchEvent> {

    @Override
    public Class<TouchEvent> getEventType() {
        return TouchEvent.class;
    }
}
