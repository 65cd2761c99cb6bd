// Stand-in for an Audience Network internal (com.facebook.ads, not served): the video's event bus.
package com.facebook.ads.internal.events;

import java.util.ArrayList;
import java.util.List;

/** Hands each published event to the subscribers registered for its type, in registration order. */
public class EventBus {

    private final List<Subscriber<?>> subscribers = new ArrayList<>();

    public void register(Subscriber<?>... toAdd) {
        for (Subscriber<?> subscriber : toAdd) {
            if (subscriber != null && !subscribers.contains(subscriber)) {
                subscribers.add(subscriber);
            }
        }
    }

    public void unregister(Subscriber<?>... toRemove) {
        for (Subscriber<?> subscriber : toRemove) {
            subscribers.remove(subscriber);
        }
    }

    public void publish(Event event) {
        for (Subscriber<?> subscriber : new ArrayList<>(subscribers)) {
            deliver(subscriber, event);
        }
    }

    private static <E extends Event> void deliver(Subscriber<E> subscriber, Event event) {
        if (subscriber.getEventType().isInstance(event)) {
            subscriber.onEvent(subscriber.getEventType().cast(event));
        }
    }
}
