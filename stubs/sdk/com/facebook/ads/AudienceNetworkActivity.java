// Stand-in for Facebook Audience Network's com.facebook.ads.AudienceNetworkActivity (audience-network-sdk, not served).
package com.facebook.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.facebook.ads.internal.adapters.RewardedVideoAdData;
import com.facebook.ads.internal.events.Event;
import com.facebook.ads.internal.logging.AdEventTracker;
import com.facebook.ads.internal.view.video.AdVideoView;
import com.facebook.ads.rewardedvideo.AdActivityController;
import com.facebook.ads.rewardedvideo.RewardedVideoController;
import com.facebook.ads.rewardedvideo.RewardedVideoEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a rewarded video ad full screen. The ad's data comes as a Bundle extra {@link #EXTRA_AD_DATA} (keys in
 * RewardedVideoAdData); the activity builds the video view and a RewardedVideoController, forwards its lifecycle
 * to it and shows the view the controller hands over. The end-activity event finishes it. Back presses go to the
 * interceptors first. Declared in the manifest like the real one.
 */
public class AudienceNetworkActivity extends Activity implements AdActivityController.Listener {

    public interface BackButtonInterceptor {
        /** True when the press is handled and the activity must stay. */
        boolean interceptBackButton();
    }

    public static final String EXTRA_AD_DATA = "adData";

    private final List<BackButtonInterceptor> backButtonInterceptors = new ArrayList<>();
    private RewardedVideoController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RewardedVideoAdData adData = new RewardedVideoAdData(getIntent().getBundleExtra(EXTRA_AD_DATA));
        controller = new RewardedVideoController(this, new AdEventTracker(), new AdVideoView(this), this, adData);
        controller.onActivityCreate(getIntent(), savedInstanceState, this);
    }

    public void addBackButtonInterceptor(BackButtonInterceptor interceptor) {
        backButtonInterceptors.add(interceptor);
    }

    @Override
    public void onBackPressed() {
        for (BackButtonInterceptor interceptor : backButtonInterceptors) {
            if (interceptor.interceptBackButton()) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.onActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onActivityResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        controller.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        controller.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onEvent(String eventName, Event event) {
        onEvent(eventName);
    }

    @Override
    public void onEvent(String eventName) {
        if (RewardedVideoEvent.REWARDED_VIDEO_END_ACTIVITY.getEventName().equals(eventName)) {
            finish();
        }
    }

    @Override
    public void onContentViewReady(View view) {
        setContentView(view);
    }
}
