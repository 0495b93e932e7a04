/*
 * Holds the drawing settings for a point: a color when it is not selected, a color when it is, a
 * spacing, a radius and a distance from the bottom edge in dp. Fields start at 0 and change only
 * through a constructor or a setter.
 */
package com.jk.ad.view.config;

public class PointConfig {

    // 没被选中颜色
    private int nfColor;

    // 选中颜色
    private int fColor;

    // 间隔距离
    private float distance;

    // 半径
    private float radius;

    // 距离底边距离(dp)
    private float bottom;

    public PointConfig() {

    }

    public float getBottom() {
        return bottom;
    }

    public float getDistance() {
        return distance;
    }

    public int getNfColor() {
        return nfColor;
    }

    public float getRadius() {
        return radius;
    }

    public int getfColor() {
        return fColor;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setNfColor(int nfColor) {
        this.nfColor = nfColor;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setfColor(int fColor) {
        this.fColor = fColor;
    }

    /**
     * Sets only the two colors; distance, radius and bottom stay 0 until their setters are called.
     */
    public PointConfig(int nfColor, int fColor) {
        this.nfColor = nfColor;
        this.fColor = fColor;
    }

    /**
     * Sets only spacing and radius; both colors and bottom stay 0.
     */
    public PointConfig(float distance, float radius) {
        this.distance = distance;
        this.radius = radius;
    }

    public PointConfig(int nfColor, int fColor, float distance, float radius, float bottom) {
        this.nfColor = nfColor;
        this.fColor = fColor;
        this.distance = distance;
        this.radius = radius;
        this.bottom = bottom;
    }
}
