package com.jk.ad.view.config;

/** The splash "skip" button: top right, rounded. */
public class SkipConfig extends LabelConfig {
    public SkipConfig() {
        rightMargin = 16;
        topMargin = 16;
        cornerRadius = 12;
    }
}
