// Stand-in for an Audience Network internal (com.facebook.ads, not served): the base of the video events.
package com.facebook.ads.internal.events;

/** Something that happened to an ad's video, published on an EventBus. */
public abstract class Event {
}
