// Stand-in for an Audience Network internal (com.facebook.ads, not served): the ad event log.
package com.facebook.ads.internal.logging;

import java.util.Map;

/** Would send the ad's impression and end of video to the ad server; there is none here, so nothing is sent. */
public class AdEventTracker {

    public void logImpression(String clientToken, Map<String, String> data) {
    }

    public void logVideoEnd(String clientToken, Map<String, String> data) {
    }
}
