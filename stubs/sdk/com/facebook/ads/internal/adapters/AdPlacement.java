// Stand-in for an Audience Network internal (com.facebook.ads, not served): the placement's look.
package com.facebook.ads.internal.adapters;

/** The colours the placement gives the ad's toolbar and info view. */
public class AdPlacement {

    private final int accentColor;
    private final int textColor;
    private final int backgroundColor;

    public AdPlacement(int accentColor, int textColor, int backgroundColor) {
        this.accentColor = accentColor;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }
}
