/*
 * Holds the layout numbers for one ad part. Subclasses set their defaults in their constructors by
 * writing the protected fields directly, since the left, right and bottom margins have no setters.
 * Every field starts at 0, which for width and height means wrap or fill.
 */
package com.jk.ad.view.config;

/** Size (dp, 0 or less = wrap/fill), margins (dp) and corner radius (dp) of an ad view part. */
public class BoxConfig {
    protected float width;
    protected float height;
    protected float leftMargin;
    protected float topMargin;
    protected float rightMargin;
    protected float bottomMargin;
    protected float cornerRadius;

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getLeftMargin() {
        return leftMargin;
    }

    public float getTopMargin() {
        return topMargin;
    }

    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    public float getRightMargin() {
        return rightMargin;
    }

    public float getBottomMargin() {
        return bottomMargin;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
