package com.jk.ad.view.config;

/** The clickable ad picture inside its container: size (0 = fill) and margins, in dp. */
public class InnerConfig extends BoxConfig {

    public InnerConfig() {
    }

    public InnerConfig(float width, float height, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        this.width = width;
        this.height = height;
        this.leftMargin = leftMargin;
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.bottomMargin = bottomMargin;
    }
}
