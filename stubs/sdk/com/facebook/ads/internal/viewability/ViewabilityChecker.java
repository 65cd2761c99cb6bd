// Stand-in for an Audience Network internal (com.facebook.ads, not served): the impression's viewability check.
package com.facebook.ads.internal.viewability;

import android.view.View;

import java.util.Map;

/** Takes the view as seen once tracking starts (the activity shows it full screen) and tells the listener then. */
public class ViewabilityChecker {

    public interface Listener {
        void onViewable();
    }

    private final Listener listener;

    public ViewabilityChecker(View view, int minVisiblePercent, Listener listener) {
        this.listener = listener;
    }

    public void setMinimumViewableMillis(int millis) {
    }

    public void startTracking() {
        listener.onViewable();
    }

    public void stopTracking() {
    }

    public void addViewabilityData(Map<String, String> data) {
    }
}
