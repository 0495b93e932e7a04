/*
 * Draws a ring: a full circle in the track colour, then an arc in the progress colour that starts
 * at the top and sweeps clockwise by progress degrees. setProgress stores the value and
 * invalidates so the next onDraw repaints it, while setScale only stores its value.
 */
package cn.obbetor.android.client.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.util.DensityUtil;

import java.text.SimpleDateFormat;

public class RoundProgressView extends View {

	public RoundProgressView(Context context) {
		super(context);
		init();
	}

	public RoundProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private int width, height;
	private int offset;

	/**
	 * These initializers read resources through EDJApp.getGlobalContext(), so the application context
	 * must exist before this view is constructed.
	 */
	private int progressColor = EDJApp.getGlobalContext().getResources().getColor(R.color.whit);
	private int trackColor = EDJApp.getGlobalContext().getResources().getColor(R.color.color_09a6ed);
	private int strokeWidth = DensityUtil.dp2px(EDJApp.getGlobalContext(), 2.0F);
	private int[] gradientColors = { Color.WHITE, Color.RED };
	private int defaultColor = Color.rgb(118, 181, 66);

	public void init() {

	}

	private float radius = 65;
	private float progress = 0.5f;
	private float scale = 1;

	private SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss.S");
	private Paint paint = new Paint();

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = this.getWidth();
		height = this.getHeight();
		offset = DensityUtil.dp2px(EDJApp.getGlobalContext(), 2.0F);// 像素偏移

		final RectF rectF = new RectF(new Rect(0 + offset, 0, width + offset, height));

		int outWidth = width / 2;

		paint.reset();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(trackColor);
		paint.setStyle(Paint.Style.STROKE);
		// The box is a square sized by the view's width on both axes and inset by offset on each
		// side, so a 100 px wide view with a 3 px offset draws a circle from 3 to 97.
		RectF rf = new RectF(new Rect(0 + offset, 0 + offset, width - offset, width - offset)); // 圆的最大框大小
		canvas.drawArc(rf, 0, 360, false, paint);

		paint.reset();
		paint.setAntiAlias(true);
		// Five pixels wider than the track stroke so the progress arc fully covers the ring
		// beneath it.
		paint.setStrokeWidth(strokeWidth + 5);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(progressColor);
		// Angle 270 is the top of the circle and the sweep is progress in degrees, so 90 draws a
		// quarter ring and the default 0.5f draws only half a degree.
		canvas.drawArc(rf, 270, progress, false, paint);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		// invalidate schedules a redraw so the new sweep is shown.
		this.invalidate();
	}

	public float getScale() {
		return scale;
	}

	public float getProgress() {
		return progress;
	}

}
