// Stand-in for an Audience Network internal (com.facebook.ads, not served): the player failed.
package com.facebook.ads.internal.view.video;

import com.facebook.ads.internal.events.Event;

/** The player failed; nothing plays here, so it is never published. */
public class ErrorEvent extends Event {
}
