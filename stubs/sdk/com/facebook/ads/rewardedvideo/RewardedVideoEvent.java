// Stand-in for an Audience Network internal (com.facebook.ads, not served): the rewarded video's event names.
package com.facebook.ads.rewardedvideo;

/** The events a rewarded video ad reports to its activity. */
public enum RewardedVideoEvent {
    REWARDED_VIDEO_COMPLETE("com.facebook.ads.rewarded_video.completed"),
    REWARDED_VIDEO_ERROR("com.facebook.ads.rewarded_video.error"),
    REWARDED_VIDEO_IMPRESSION("com.facebook.ads.rewarded_video.impression"),
    REWARDED_VIDEO_END_ACTIVITY("com.facebook.ads.rewarded_video.end_activity");

    private final String eventName;

    RewardedVideoEvent(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }
}
