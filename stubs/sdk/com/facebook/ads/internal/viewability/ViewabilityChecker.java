// Stand-in for an Audience Network internal (com.facebook.ads, not served): the impression's viewability check.
package com.facebook.ads.internal.viewability;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

/**
 * While tracking, checks every 100 ms how much of the view is on screen. Once at least minVisiblePercent of it
 * has been shown for the minimum viewable time without a break, the listener hears of it, once.
 */
public class ViewabilityChecker {

    public interface Listener {
        void onViewable();
    }

    private static final int CHECK_INTERVAL_MS = 100;

    private final View view;
    private final int minVisiblePercent;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int minimumViewableMillis;
    private long viewableSince = -1;
    private long totalViewableMillis;
    private int maxVisiblePercent;
    private int checks;
    private boolean reported;
    private boolean tracking;
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!tracking) {
                return;
            }
            checks++;
            int percent = visiblePercent();
            maxVisiblePercent = Math.max(maxVisiblePercent, percent);
            long now = android.os.SystemClock.uptimeMillis();
            if (percent >= minVisiblePercent && percent > 0) {
                if (viewableSince < 0) {
                    viewableSince = now;
                }
                totalViewableMillis += CHECK_INTERVAL_MS;
                if (!reported && now - viewableSince >= minimumViewableMillis) {
                    reported = true;
                    listener.onViewable();
                }
            } else {
                viewableSince = -1;
            }
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public ViewabilityChecker(View view, int minVisiblePercent, Listener listener) {
        this.view = view;
        this.minVisiblePercent = minVisiblePercent;
        this.listener = listener;
    }

    public void setMinimumViewableMillis(int millis) {
        minimumViewableMillis = millis;
    }

    public void startTracking() {
        if (!tracking) {
            tracking = true;
            handler.post(check);
        }
    }

    public void stopTracking() {
        tracking = false;
        handler.removeCallbacks(check);
    }

    /** Adds what the checks saw: the largest visible share, the viewable time and the number of checks. */
    public void addViewabilityData(Map<String, String> data) {
        data.put("vp", String.valueOf(maxVisiblePercent));
        data.put("vt", String.valueOf(totalViewableMillis));
        data.put("checks", String.valueOf(checks));
    }

    private int visiblePercent() {
        Rect rect = new Rect();
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0 || !view.getGlobalVisibleRect(rect)) {
            return 0;
        }
        return (int) (100L * rect.width() * rect.height() / ((long) view.getWidth() * view.getHeight()));
    }
}
