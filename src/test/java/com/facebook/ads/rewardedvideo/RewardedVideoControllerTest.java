/*
 * Starts AudienceNetworkActivity under Robolectric with a bundle of rewarded-video data, then
 * checks the screen by finding views by type in the activity's content tree. The test walks one
 * sequence: while the video shows, back is ignored; the toolbar's click hides the video and shows
 * an info view with the ad's title; after that, back finishes the activity. The find helper does
 * all the view lookup, so no resource ids are needed.
 */
package com.facebook.ads.rewardedvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.internal.adapters.RewardedVideoAdData;
import com.facebook.ads.internal.view.endcard.AdInfoView;
import com.facebook.ads.internal.view.video.AdVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rewarded-video controller, built inside the ad activity stand-in: the video shows, back waits, skip ends it. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoControllerTest {

    @Test
    public void showsTheVideoAndTheEndCardOnSkip() {
        // The ad data the activity reads from its intent: the video source, a client token, the
        // title the end card must show, and a skip delay of 5 seconds.
        Bundle data = new Bundle();
        data.putString(RewardedVideoAdData.KEY_VIDEO_URL, "file:///sdcard/ad.mp4");
        data.putString(RewardedVideoAdData.KEY_CLIENT_TOKEN, "tok");
        data.putString(RewardedVideoAdData.KEY_TITLE, "Title");
        data.putInt(RewardedVideoAdData.KEY_SKIP_AFTER_SECONDS, 5);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudienceNetworkActivity.class)
                .putExtra(AudienceNetworkActivity.EXTRA_AD_DATA, data);
        // setup() takes the activity through create, start and resume, so the views exist and are
        // shown before the assertions run.
        AudienceNetworkActivity activity = Robolectric.buildActivity(AudienceNetworkActivity.class, intent).setup().get();
        View content = activity.findViewById(android.R.id.content);

        AdVideoView video = find(content, AdVideoView.class);
        assertTrue(video.isShown());
        activity.onBackPressed();
        // Back while the video plays leaves the activity running.
        assertFalse(activity.isFinishing());

        // the toolbar's close button skips the video to the end card
        find(content, RewardedVideoToolbar.class).performClick();
        assertFalse(video.isShown());
        // The end card shows the KEY_TITLE value put into the bundle above.
        assertEquals("Title", find(content, AdInfoView.class).getText().toString());
        activity.onBackPressed();
        // Once the end card shows, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search in pre-order, returning the first view of the type found, or null when
     * there is none; the callers use the result at once, so a view missing from the tree fails the
     * test with an exception.
     */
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
