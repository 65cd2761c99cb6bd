// Stand-in for an Audience Network internal (com.facebook.ads, not served): the kind of end card.
package com.facebook.ads.internal.view.endcard;

/** What the ad shows after its video: its info, screenshots, or the advertiser's markup. */
public enum EndCardType {
    INFO,
    SCREENSHOTS,
    MARKUP
}
