// Stand-in for an Audience Network internal (com.facebook.ads, not served): the mute button.
package com.facebook.ads.internal.view.video.plugins;

import android.content.Context;
import android.view.View;

/** Where the mute button would be; there is no sound to mute. */
public class VolumeTogglePlugin extends View implements VideoPlugin {

    public VolumeTogglePlugin(Context context) {
        super(context);
    }
}
