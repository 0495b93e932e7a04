package com.jk.ad.view.config;

/** The close button of a popup ad. */
public class CloseConfig extends BoxConfig {
    public CloseConfig() {
        width = 28;
        height = 28;
        topMargin = 8;
        rightMargin = 8;
    }
}
