// Stand-in for an Audience Network internal (com.facebook.ads, not served): playback started.
package com.facebook.ads.internal.view.video;

import com.facebook.ads.internal.events.Event;

/** Playback started. */
public class PlayEvent extends Event {
}
