package com.jk.ad.view.config;

/** Top and bottom padding (dp) of the outer container; a tap there closes the ad. */
public class OutConfig {
    private final float topPadding;
    private final float bottomPadding;

    public OutConfig(float topPadding, float bottomPadding) {
        this.topPadding = topPadding;
        this.bottomPadding = bottomPadding;
    }

    public float getTopPadding() {
        return topPadding;
    }

    public float getBottomPadding() {
        return bottomPadding;
    }
}
