/*
 * Draws one row of equally spaced dots near the bottom edge, centred horizontally, with the
 * selected dot in a separate colour. The setters only store values and nothing is redrawn until
 * initialise calls invalidate, so call it after changing settings.
 */
package com.jk.ad.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Page indicator dots of the ad pager; sizes in dp. */
public class PointView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;
    /**
     * Gap in dp from the view's bottom edge to the lowest point of the dots.
     */
    private float disbottom = 10;
    private float rudis = 3;
    /**
     * Gap in dp between the edges of neighbouring dots; their centres are 2 * radius + distance
     * apart.
     */
    private float distance = 8;
    private int nfColor = 0x80FFFFFF;
    private int fColor = Color.WHITE;

    public PointView(Context context) {
        super(context);
    }

    public PointView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The selected dot. */
    public void setPercent(int position) {
        this.current = position;
    }

    public void setDisbottom(float disbottom) {
        this.disbottom = disbottom;
    }

    public void setRudis(float rudis) {
        this.rudis = rudis;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setNfColor(int nfColor) {
        this.nfColor = nfColor;
    }

    public void setFColor(int fColor) {
        this.fColor = fColor;
    }

    /** Applies the settings: redraws the dots. */
    public void initialise() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With zero or one page no dots are drawn.
        if (count <= 1) return;
        float density = getResources().getDisplayMetrics().density;
        float r = rudis * density;
        float step = 2 * r + distance * density;
        // Finds the first centre so the row is centred. At density 2 with the defaults, r is 6 px
        // and step is 28 px, so 3 dots in a 200 px wide view start at x = (200 - 56) / 2 = 72.
        float x = (getWidth() - (count - 1) * step) / 2f;
        float y = getHeight() - disbottom * density - r;
        for (int i = 0; i < count; i++) {
            // The modulo wraps a position of count or more, so position 4 with 3 dots selects dot
            // 1; a negative position matches no dot.
            paint.setColor(i == current % count ? fColor : nfColor);
            canvas.drawCircle(x + i * step, y, r, paint);
        }
    }
}
