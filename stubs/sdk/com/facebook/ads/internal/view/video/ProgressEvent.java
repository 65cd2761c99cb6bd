// Stand-in for an Audience Network internal (com.facebook.ads, not served): playback progress.
package com.facebook.ads.internal.view.video;

import com.facebook.ads.internal.events.Event;

/** Playback moved on; nothing plays here, so it is never published. */
public class ProgressEvent extends Event {
}
