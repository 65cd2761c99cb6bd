// Stand-in for an Audience Network internal (com.facebook.ads, not served): a video plugin.
package com.facebook.ads.internal.view.video.plugins;

import com.facebook.ads.internal.view.video.AdVideoView;

/** Something that follows a video (its events) while attached to it. */
public interface VideoPlugin {
    void onAttach(AdVideoView videoView);

    void onDetach(AdVideoView videoView);
}
