package com.facebook.ads.rewardedvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.internal.adapters.RewardedVideoAdData;
import com.facebook.ads.internal.view.video.AdVideoView;
import com.facebook.ads.internal.view.video.VideoState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The rewarded-video controller, built inside the ad activity stand-in: the video plays, back waits, skip completes. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoControllerTest {

    @Test
    public void showsTheVideoAndReportsCompletionOnSkip() {
        Bundle data = new Bundle();
        data.putString(RewardedVideoAdData.KEY_VIDEO_URL, "file:///sdcard/ad.mp4");
        data.putString(RewardedVideoAdData.KEY_CLIENT_TOKEN, "tok");
        data.putString(RewardedVideoAdData.KEY_TITLE, "Title");
        data.putInt(RewardedVideoAdData.KEY_SKIP_AFTER_SECONDS, 5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudienceNetworkActivity.class)
                .putExtra(AudienceNetworkActivity.EXTRA_AD_DATA, data);
        ActivityController<AudienceNetworkActivity> controller =
                Robolectric.buildActivity(AudienceNetworkActivity.class, intent).setup();
        AudienceNetworkActivity activity = controller.get();

        AdVideoView video = find(activity.findViewById(android.R.id.content), AdVideoView.class);
        assertNotNull(video);
        assertEquals(VideoState.STARTED, video.getState());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        video.skip();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getReportedEvents().contains("com.facebook.ads.rewarded_video.completed"));
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
