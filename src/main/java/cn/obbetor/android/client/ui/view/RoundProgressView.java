/*
 * Draws a circular progress ring: a thin base circle in one colour, with a wider white arc on top
 * that starts at the top and sweeps clockwise by the current progress value. The stroke width and
 * inset are both 2dp, converted to pixels once. setProgress stores the value and invalidates the
 * view, so the arc is redrawn on the next draw pass.
 */
package cn.obbetor.android.client.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.DensityUtil;

public class RoundProgressView extends View {

    private Paint ringPaint;

    private int viewWidth;

    private int viewHeight;

    private int ringPadding;

    private int strokeWidth = DensityUtil.dp2px(EDJApp.getInstance(), 2);

    /**
     * Used directly as the sweep angle in degrees for drawArc, so 0.5 draws half a degree, not
     * half a circle.
     */
    private float progressSweep = 0.5f;

    private float progressMax = 1;

    public void setProgressMax(float progressMax) {
        this.progressMax = progressMax;
    }

    public float getProgressMax() {
        return progressMax;
    }

    public float getProgress() {
        return progressSweep;
    }

    public void setProgress(float sweep) {
        this.progressSweep = sweep;
        // Requests a redraw so onDraw picks up the new sweep.
        invalidate();
    }

    public RoundProgressView(Context context) {
        super(context);
        ringPaint = new Paint();
        initPadding();
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint = new Paint();
        initPadding();
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ringPaint = new Paint();
        initPadding();
    }

    public void initPadding() {
        ringPadding = DensityUtil.dp2px(EDJApp.getInstance(), 2);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getWidth();
        viewHeight = getHeight();

        // The paint is reset before each of the two passes so settings from the white arc do not
        // carry into the base ring on the next draw.
        ringPaint.reset();
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(getResources().getColor(R.color.color_09a6ed));
        ringPaint.setStyle(Paint.Style.STROKE);
        // Both right and bottom use the width, so the bounds are always a square of side width
        // minus twice the padding. For example, width 100px and padding 4px give (4, 4, 96, 96),
        // whatever the height.
        RectF rectF = new RectF(new Rect(0 + ringPadding, 0 + ringPadding, viewWidth - ringPadding, viewWidth - ringPadding));
        canvas.drawArc(rectF, 0, 360, false, ringPaint);

        ringPaint.reset();
        ringPaint.setAntiAlias(true);
        // Five pixels wider than the base ring, so the white arc fully covers the ring beneath it.
        ringPaint.setStrokeWidth(strokeWidth + 5);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(getResources().getColor(R.color.white));
        // 270 degrees is the top of the oval, and positive sweeps run clockwise.
        canvas.drawArc(rectF, 270, progressSweep, false, ringPaint);

    }
}
