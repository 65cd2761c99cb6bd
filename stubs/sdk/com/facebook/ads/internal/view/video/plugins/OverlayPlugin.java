// Stand-in for an Audience Network internal (com.facebook.ads, not served): the overlay over the video.
package com.facebook.ads.internal.view.video.plugins;

import android.content.Context;
import android.view.View;

/** A layer over the video. */
public class OverlayPlugin extends View implements VideoPlugin {

    public OverlayPlugin(Context context, boolean dimmed) {
        super(context);
    }
}
