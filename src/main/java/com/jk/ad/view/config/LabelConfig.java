/*
 * Adds text styling to the box settings, read only through getters; subclasses such as the skip
 * button and the marker change the defaults by assigning these protected fields in their
 * constructors. Paddings default to 8 dp at the sides and 3 dp at the top and bottom.
 */
package com.jk.ad.view.config;

import android.graphics.Color;

/** A text label part (skip button, ad marker): paddings (dp), text, fill and border. */
public class LabelConfig extends BoxConfig {
    protected float leftPadding = 8;
    protected float topPadding = 3;
    protected float rightPadding = 8;
    protected float bottomPadding = 3;
    protected float textSize = 12;
    protected int textColor = Color.WHITE;
    /**
     * ARGB value: black at alpha 0x66, about 40 percent opaque.
     */
    protected int backgroundColor = 0x66000000;
    protected float strokeWidth;
    protected int strokeColor = Color.TRANSPARENT;

    public float getLeftPadding() {
        return leftPadding;
    }

    public float getTopPadding() {
        return topPadding;
    }

    public float getRightPadding() {
        return rightPadding;
    }

    public float getBottomPadding() {
        return bottomPadding;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
