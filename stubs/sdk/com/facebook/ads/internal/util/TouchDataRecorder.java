// Stand-in for an Audience Network internal (com.facebook.ads, not served): the touch data of an ad.
package com.facebook.ads.internal.util;

import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** Records touches on the ad (count and where the last one went down and up) and whether the impression was logged. */
public class TouchDataRecorder {

    private int touches;
    private float downX = -1;
    private float downY = -1;
    private float upX = -1;
    private float upY = -1;
    private int containerWidth;
    private int containerHeight;
    private boolean impressionLogged;

    /** event's coordinates are taken relative to container. */
    public void record(MotionEvent event, View container, View target) {
        if (event == null || container == null) {
            return;
        }
        int[] containerAt = new int[2];
        container.getLocationOnScreen(containerAt);
        float x = event.getRawX() - containerAt[0];
        float y = event.getRawY() - containerAt[1];
        containerWidth = container.getWidth();
        containerHeight = container.getHeight();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touches++;
            downX = x;
            downY = y;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            upX = x;
            upY = y;
        }
    }

    public boolean isImpressionLogged() {
        return impressionLogged;
    }

    public void setImpressionLogged() {
        impressionLogged = true;
    }

    public Map<String, String> getTouchData() {
        Map<String, String> data = new HashMap<>();
        data.put("count", String.valueOf(touches));
        data.put("down_x", String.valueOf(downX));
        data.put("down_y", String.valueOf(downY));
        data.put("up_x", String.valueOf(upX));
        data.put("up_y", String.valueOf(upY));
        data.put("width", String.valueOf(containerWidth));
        data.put("height", String.valueOf(containerHeight));
        return data;
    }
}
