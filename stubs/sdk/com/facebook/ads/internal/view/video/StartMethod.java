// Stand-in for an Audience Network internal (com.facebook.ads, not served): how playback was started.
package com.facebook.ads.internal.view.video;

public enum StartMethod {
    USER_STARTED
}
