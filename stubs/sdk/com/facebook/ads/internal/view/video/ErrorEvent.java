// Stand-in for an Audience Network internal (com.facebook.ads, not served): the player failed.
package com.facebook.ads.internal.view.video;

import com.facebook.ads.internal.events.Event;

/** The player failed, with the platform MediaPlayer's what/extra codes. */
public class ErrorEvent extends Event {

    private final int what;
    private final int extra;

    public ErrorEvent(int what, int extra) {
        this.what = what;
        this.extra = extra;
    }

    public int getWhat() {
        return what;
    }

    public int getExtra() {
        return extra;
    }
}
