// Stand-in for an Audience Network internal (com.facebook.ads, not served): a video plugin.
package com.facebook.ads.internal.view.video.plugins;

/** Something the controller attaches to the video. */
public interface VideoPlugin {
}
