// Stand-in for an Audience Network internal (com.facebook.ads, not served): a rewarded video ad's data.
package com.facebook.ads.internal.adapters;

import android.os.Bundle;

import com.facebook.ads.internal.view.endcard.EndCardType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the ad server sent for one rewarded video ad, read from a Bundle under the KEY_ names. */
public class RewardedVideoAdData {

    public static final String KEY_VIDEO_URL = "videoUrl";
    public static final String KEY_CACHED_VIDEO_URL = "cachedVideoUrl";
    public static final String KEY_CLIENT_TOKEN = "clientToken";
    public static final String KEY_TITLE = "title";
    public static final String KEY_SUBTITLE = "subtitle";
    public static final String KEY_ICON_URL = "iconUrl";
    public static final String KEY_CALL_TO_ACTION = "callToAction";
    public static final String KEY_CLICK_URL = "clickUrl";
    public static final String KEY_BACKGROUND_IMAGE_URL = "backgroundImageUrl";
    public static final String KEY_SKIP_AFTER_SECONDS = "skipAfterSeconds";
    public static final String KEY_SKIP_BUTTON_LAYOUT = "skipButtonLayout";
    public static final String KEY_END_CARD_TYPE = "endCardType";
    public static final String KEY_MARKUP = "markup";
    public static final String KEY_SCREENSHOT_URLS = "screenshotUrls";
    public static final String KEY_ACCENT_COLOR = "accentColor";
    public static final String KEY_TEXT_COLOR = "textColor";
    public static final String KEY_BACKGROUND_COLOR = "backgroundColor";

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

    public String getClickUrl() {
        return data.getString(KEY_CLICK_URL, "");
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

    public String getMarkup() {
        return data.getString(KEY_MARKUP, "");
    }

    public List<String> getScreenshotUrls() {
        ArrayList<String> urls = data.getStringArrayList(KEY_SCREENSHOT_URLS);
        return urls != null ? urls : Collections.<String>emptyList();
    }

    public AdPlacement getPlacement() {
        return new AdPlacement(data.getInt(KEY_ACCENT_COLOR, 0xff4267b2), data.getInt(KEY_TEXT_COLOR, 0xffffffff),
                data.getInt(KEY_BACKGROUND_COLOR, 0xff000000));
    }
}
