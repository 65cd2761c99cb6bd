// Stand-in for an Audience Network internal (com.facebook.ads, not served): view helpers.
package com.facebook.ads.internal.util;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {

    /** The screen density, to turn dp into pixels. */
    public static final float DENSITY = Resources.getSystem().getDisplayMetrics().density;

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void setBackgroundColor(View view, int color) {
        view.setBackgroundColor(color);
    }

    /** Sets each view that is not null to GONE. */
    public static void hide(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
