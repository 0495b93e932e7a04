/*
 * Draws a round, semi-transparent "skip" badge with a countdown below its label, such as "5s".
 * onMeasure sizes the view as a square from a 20dp radius plus horizontal padding and stores that
 * side in measuredSize. onDraw uses half of measuredSize as the centre for the circle and for all
 * three texts. setCountdown updates the number and triggers a redraw.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.DensityUtil;

public class SplashJumpView extends View {
    private Context context;
    Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint skipTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint countdownPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set once in initPaints as 20dp in pixels; it drives both the circle size and the desired
     * measured size.
     */
    private int radius;
    /**
     * Side of the square chosen in onMeasure; onDraw relies on it, so drawing before measurement
     * centres everything at 0,0.
     */
    private int measuredSize;

    private int countdown;

    public SplashJumpView(Context context) {
        this(context, null);
    }

    public SplashJumpView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        radius = DensityUtil.dp2px(context, 20);
        circlePaint.setColor(getResources().getColor(R.color.black_40_transparent_bg));
        skipTextPaint.setColor(Color.WHITE);
        skipTextPaint.setTextSize(DensityUtil.dp2px(context, 8));
        skipTextPaint.setTextAlign(Paint.Align.CENTER);

        countdownPaint.setColor(Color.WHITE);
        countdownPaint.setTextSize(DensityUtil.dp2px(context, 8));
        countdownPaint.setTextAlign(Paint.Align.CENTER);

        unitPaint.setColor(Color.WHITE);
        unitPaint.setTextSize(DensityUtil.dp2px(context, 8));
        unitPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(measuredSize / 2, measuredSize / 2, radius, circlePaint);
        // With centre alignment, the text's baseline sits on the centre point, so the label
        // appears just above the middle of the circle.
        canvas.drawText("跳过", measuredSize / 2, measuredSize / 2, skipTextPaint);
        float countdownWidth = countdownPaint.measureText(countdown + "");
        // The number is shifted left by half its own width and down 9dp, then restored. The unit
        // is then shifted right by the same half width, so number and unit sit side by side,
        // centred as a pair. For example, a 10px-wide "5" is centred at centre-5 and "s" at
        // centre+5.
        canvas.save();
        canvas.translate(-countdownWidth / 2, DensityUtil.dp2px(context, 9));
        canvas.drawText(countdown + "", measuredSize / 2, measuredSize / 2, countdownPaint);
        canvas.restore();
        // Not wrapped in save/restore; the translation lasts only until the end of this onDraw
        // call.
        canvas.translate(countdownWidth / 2, DensityUtil.dp2px(context, 9));
        canvas.drawText("s", measuredSize / 2, measuredSize / 2, unitPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The desired side is the circle diameter plus horizontal padding. Taking the smaller of
        // the resolved width and height keeps the view square under any parent constraint.
        int desiredSize = 2 * radius + getPaddingLeft() + getPaddingRight();
        measuredSize = Math.min(resolveSize(desiredSize, widthMeasureSpec), resolveSize(desiredSize, heightMeasureSpec));
        setMeasuredDimension(measuredSize, measuredSize);
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
        invalidate();
    }
}
