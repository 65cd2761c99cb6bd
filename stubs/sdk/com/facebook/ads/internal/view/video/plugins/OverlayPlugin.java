// Stand-in for an Audience Network internal (com.facebook.ads, not served): the overlay over the video.
package com.facebook.ads.internal.view.video.plugins;

import android.content.Context;
import android.view.View;

import com.facebook.ads.internal.view.video.AdVideoView;

/** A layer over the video, dark when dimmed and clear otherwise. */
public class OverlayPlugin extends View implements VideoPlugin {

    public OverlayPlugin(Context context, boolean dimmed) {
        super(context);
        setBackgroundColor(dimmed ? 0x66000000 : 0x00000000);
    }

    @Override
    public void onAttach(AdVideoView videoView) {
    }

    @Override
    public void onDetach(AdVideoView videoView) {
    }
}
