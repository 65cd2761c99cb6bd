// Stand-in for an Audience Network internal (com.facebook.ads, not served): the touch data of an ad.
package com.facebook.ads.internal.util;

import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/** Keeps whether the impression was logged; touches are not recorded, so the touch data is empty. */
public class TouchDataRecorder {

    private boolean impressionLogged;

    public void record(MotionEvent event, View container, View target) {
    }

    public boolean isImpressionLogged() {
        return impressionLogged;
    }

    public void setImpressionLogged() {
        impressionLogged = true;
    }

    public Map<String, String> getTouchData() {
        return new HashMap<>();
    }
}
