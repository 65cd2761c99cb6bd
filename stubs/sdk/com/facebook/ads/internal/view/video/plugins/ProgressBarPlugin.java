// Stand-in for an Audience Network internal (com.facebook.ads, not served): the playback progress bar.
package com.facebook.ads.internal.view.video.plugins;

import android.content.Context;
import android.view.View;

/** Where the playback progress would show; nothing plays here. */
public class ProgressBarPlugin extends View implements VideoPlugin {

    public ProgressBarPlugin(Context context) {
        super(context);
    }

    public void destroy() {
    }
}
