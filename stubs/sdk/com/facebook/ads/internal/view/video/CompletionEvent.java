// Stand-in for an Audience Network internal (com.facebook.ads, not served): the video completed.
package com.facebook.ads.internal.view.video;

import com.facebook.ads.internal.events.Event;

/** The video played to its end, or was skipped to it. */
public class CompletionEvent extends Event {
}
