// Stand-in for an Audience Network internal (com.facebook.ads, not served): an EventBus subscriber.
package com.facebook.ads.internal.events;

/** Receives the events of one type from an EventBus. */
public abstract class Subscriber<E extends Event> {

    public abstract Class<E> getEventType();

    public abstract void onEvent(E event);
}
