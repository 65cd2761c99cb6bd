// Stand-in for an Audience Network internal (com.facebook.ads, not served): the video player's state.
package com.facebook.ads.internal.view.video;

public enum VideoState {
    IDLE,
    STARTED,
    PAUSED,
    PLAYBACK_COMPLETED
}
