// Stand-in for an Audience Network internal (com.facebook.ads, not served): subscriber to CompletionEvent.
package com.facebook.ads.internal.view.video;

import com.facebook.ads.internal.events.Subscriber;

/** Receives CompletionEvents: the video played to its end or was skipped. */
public abstract class CompletionSubscriber extends Subscriber<CompletionEvent> {

    @Override
    public Class<CompletionEvent> getEventType() {
        return CompletionEvent.class;
    }
}
