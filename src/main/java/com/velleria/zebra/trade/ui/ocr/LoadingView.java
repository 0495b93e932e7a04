/*
 * View that covers itself with a half-transparent tint and clears it from the left as progress
 * grows. The tint lives in an offscreen bitmap, which initCanvas rebuilds at the measured size.
 * setProgress stores a fraction and requests a redraw. onDraw paints the bitmap and then erases a
 * rectangle into it. Detaching from the window clears the background and recycles the bitmap.
 */
package com.velleria.zebra.trade.ui.ocr;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.velleria.zebra.trade.R;
import com.velleria.zebra.trade.common.util.LogUtil;
import com.velleria.zebra.trade.common.util.ResourceUtils;

public class LoadingView extends View {
    /**
     * Fraction of the width to clear; 0.5 on a 400-pixel view clears 200 pixels.
     */
    private float progress;

    private Bitmap bitmap;
    private Canvas canvas;
    private Paint bitmapPaint;
    private Paint clearPaint;
    int width;
    int height;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(21)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        initCanvas();
    }

    /**
     * Runs on every measure, so any earlier cleared area is discarded and the overlay restarts
     * fully tinted. createBitmap needs a measured width and height above zero.
     */
    private void initCanvas() {
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bitmap);
        canvas.drawColor(ResourceUtils.getColor(getContext(), R.color.transparent_half));
        bitmapPaint = new Paint();
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setDither(true);
        // CLEAR mode erases pixels to full transparency instead of painting over them.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Drops the background and frees the bitmap memory once the view leaves the window.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(null);
        } else {
            setBackgroundDrawable(null);
        }
        releaseBitmap();
    }

    /**
     * The bitmap is drawn before drawProgress erases more of it. Each frame therefore shows the
     * area cleared as of the previous draw, and the newest progress appears on the next
     * invalidate.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        drawProgress();
    }

    /**
     * postInvalidate can be called from a background thread, so progress updates do not need to be
     * posted to the main thread.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }


    // Clears the overlay from the left edge up to the current progress width
    private void drawProgress() {
        // With progress 0.25 and width 400, currentWidth = 100, so pixels 0 to 99 are cleared.
        // Cleared pixels stay transparent, so a lower progress does not bring the tint back until
        // the next measure.
        int currentWidth = (int) (progress * width);
        canvas.drawRect(0, 0, currentWidth, height, clearPaint);
        LogUtil.debug("LoadingView", "currentWidth = " + currentWidth + ", width = " + width);
    }

    /**
     * Recycles at most once and nulls the field, so a second call does nothing. System.gc only
     * requests a collection.
     */
    public void releaseBitmap() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }
}
