// Stand-in for an Audience Network internal (com.facebook.ads, not served): loads an image behind the ad.
package com.facebook.ads.rewardedvideo;

import android.view.View;

/** Would download a blurred image behind the ad; nothing is downloaded here. */
public class BlurredBackgroundLoader {

    public BlurredBackgroundLoader(View target, int radius) {
    }

    public void load(String url) {
    }
}
