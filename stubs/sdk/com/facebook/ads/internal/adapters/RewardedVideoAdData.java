// Stand-in for an Audience Network internal (com.facebook.ads, not served): a rewarded video ad's data.
package com.facebook.ads.internal.adapters;

import android.os.Bundle;

import com.facebook.ads.internal.view.endcard.EndCardType;

/** What the ad server sent for one rewarded video ad, read from a Bundle under the KEY_ names. */
public class RewardedVideoAdData {

    /**
     * Reads one rewarded video ad's fields from a copy of the given Bundle, or from an empty
     * Bundle when given null; a missing key gives an empty string, 0, false or EndCardType.INFO.
     */
    public static final String KEY_VIDEO_URL = "videoUrl";
    public static final String KEY_CACHED_VIDEO_URL = "cachedVideoUrl";
    public static final String KEY_CLIENT_TOKEN = "clientToken";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUBTITLE = "subtitle";
    public static final String KEY_ICON_URL = "iconUrl";
    public static final String KEY_CALL_TO_ACTION = "callToAction";
    public static final String KEY_BACKGROUND_IMAGE_URL = "backgroundImageUrl";
    public static final String KEY_SKIP_AFTER_SECONDS = "skipAfterSeconds";
    public static final String KEY_SKIP_BUTTON_LAYOUT = "skipButtonLayout";
    public static final String KEY_END_CARD_TYPE = "endCardType";

    private final Bundle data;

    public RewardedVideoAdData(Bundle data) {
        this.data = data != null ? new Bundle(data) : new Bundle();
    }

    public String getVideoUrl() {
        return data.getString(KEY_VIDEO_URL, "");
    }

    public String getCachedVideoUrl() {
        return data.getString(KEY_CACHED_VIDEO_URL, "");
    }

    public String getClientToken() {
        return data.getString(KEY_CLIENT_TOKEN, "");
    }

    public String getTitle() {
        return data.getString(KEY_TITLE, "");
    }

    public String getSubtitle() {
        return data.getString(KEY_SUBTITLE, "");
    }

    public String getIconUrl() {
        return data.getString(KEY_ICON_URL, "");
    }

    public String getCallToAction() {
        return data.getString(KEY_CALL_TO_ACTION, "");
    }

    public String getBackgroundImageUrl() {
        return data.getString(KEY_BACKGROUND_IMAGE_URL, "");
    }

    public int getSkipAfterSeconds() {
        return data.getInt(KEY_SKIP_AFTER_SECONDS, 0);
    }

    public boolean usesSkipButton() {
        return data.getBoolean(KEY_SKIP_BUTTON_LAYOUT, false);
    }

    public EndCardType getEndCardType() {
        return EndCardType.valueOf(data.getString(KEY_END_CARD_TYPE, EndCardType.INFO.name()));
    }

    public AdPlacement getPlacement() {
        return new AdPlacement();
    }
}
