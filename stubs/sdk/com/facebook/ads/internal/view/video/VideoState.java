// Stand-in for an Audience Network internal (com.facebook.ads, not served): the video player's state.
package com.facebook.ads.internal.view.video;

public enum VideoState {
    IDLE,
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    PLAYBACK_COMPLETED,
    ERROR
}
