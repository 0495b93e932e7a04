package com.jk.ad.view.config;

/** The "ad" marker on an ad: top left, small text. */
public class MarkerConfig extends LabelConfig {
    public MarkerConfig() {
        leftMargin = 16;
        topMargin = 16;
        textSize = 10;
        cornerRadius = 2;
    }
}
