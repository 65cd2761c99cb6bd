// Stand-in for an Audience Network internal (com.facebook.ads, not served): a touch on the video.
package com.facebook.ads.internal.view.video;

import android.view.MotionEvent;
import android.view.View;

import com.facebook.ads.internal.events.Event;

/** A touch on the video view. */
public class TouchEvent extends Event {

    private final View view;
    private final MotionEvent motionEvent;

    public TouchEvent(View view, MotionEvent motionEvent) {
        this.view = view;
        this.motionEvent = motionEvent;
    }

    public View getView() {
        return view;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }
}
