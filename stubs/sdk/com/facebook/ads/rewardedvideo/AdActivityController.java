// Stand-in for an Audience Network internal (com.facebook.ads, not served): what AudienceNetworkActivity hosts.
package com.facebook.ads.rewardedvideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.ads.AudienceNetworkActivity;
import com.facebook.ads.internal.events.Event;

/** An ad shown full screen by AudienceNetworkActivity, which forwards its lifecycle here. */
public interface AdActivityController {

    /** How the ad talks back to its activity. */
    interface Listener {
        /** The ad reports an event, with the video event that caused it. */
        void onEvent(String eventName, Event event);

        void onEvent(String eventName);

        /** The ad's view is ready to be shown as the activity's content. */
        void onContentViewReady(View view);
    }

    void onActivityCreate(Intent intent, Bundle savedInstanceState, AudienceNetworkActivity activity);

    void onActivityPause();

    void onActivityResume();

    void onSaveInstanceState(Bundle outState);

    void setListener(Listener listener);

    void onDestroy();
}
