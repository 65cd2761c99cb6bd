// Stand-in for an Audience Network internal (com.facebook.ads, not served): the loading spinner.
package com.facebook.ads.internal.view.video.plugins;

import android.content.Context;

/** Would spin until playback starts; nothing loads here, so it does nothing. */
public class BufferingSpinnerPlugin implements VideoPlugin {

    public BufferingSpinnerPlugin(Context context) {
    }
}
