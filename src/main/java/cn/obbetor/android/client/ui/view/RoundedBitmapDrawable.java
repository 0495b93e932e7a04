/*
 * Draws a bitmap inside a rounded rectangle by using it as the shader of an anti-aliased Paint and
 * filling a round rect with that paint. onBoundsChange computes the rect, so draw shows nothing
 * useful until bounds are set.
 */
package cn.obbetor.android.client.ui.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {
	private final BitmapShader shader;
	private final Paint paint;
	private final float radius;
	private final int inset;

	private final RectF rect = new RectF();

	public RoundedBitmapDrawable(Bitmap bitmap, float radius, int inset) {
		this.radius = radius;

		// No local matrix is set, so the bitmap is painted at its pixel size from the canvas
		// origin, repeating across and stretching its edge row downward.
		shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);

		this.inset = inset;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawRoundRect(rect, radius, radius, paint);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);

		// Shrinks the bounds on every side, e.g. bounds (0, 0, 100, 60) with inset 4 give rect (4,
		// 4, 96, 56).
		rect.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// The corners outside the rounded rect stay transparent, so the drawable is never opaque.
		return PixelFormat.TRANSLUCENT;
	}
}
