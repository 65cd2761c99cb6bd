// Stand-in for an Audience Network internal (com.facebook.ads, not served): the placement's look.
package com.facebook.ads.internal.adapters;

/** The placement the ad is shown in; the controller hands it to the toolbar, which draws nothing of it here. */
public class AdPlacement {
}
