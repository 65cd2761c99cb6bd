// Stand-in for an Audience Network internal (com.facebook.ads, not served): subscriber to ErrorEvent.
package com.facebook.ads.internal.view.video;

import com.facebook.ads.internal.events.Subscriber;

/** Receives ErrorEvents: the player failed. */
public abstract class ErrorSubscriber extends Subscriber<ErrorEvent> {

    @Override
    public Class<ErrorEvent> getEventType() {
        return ErrorEvent.class;
    }
}
