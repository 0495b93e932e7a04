/*
 * Draws a filled bar that marks the current tab and slides with a pager: setScroll takes a page
 * index plus a fraction for smooth movement, and setPosition jumps to a page. setTabCount must be
 * called before the first draw, which fixes the tab width once.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ScrollerTabView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int inset = 0;

	private int tabCount, position;
	private float positionOffset;

	private RectF indicatorRect;
	private float viewWidth, tabWidth;
	private int color, colorAlt;
	private int indicatorWidth;

	public ScrollerTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTabCount(int count) {
		tabCount = count;
	}

	public void setPosition(int pos) {
		position = pos;
		positionOffset = 0;
		invalidate();
	}

	public void setScroll(int pos, float offset) {
		position = pos;
		positionOffset = offset;

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Tab width is computed only on the first draw and kept, so later width or tab count
		// changes don't resize the bar.
		if (tabWidth == 0) {
			viewWidth = getWidth();
			tabWidth = viewWidth / tabCount;
		}

		// With 4 tabs over 400 px each tab is 100 px wide; position 1 with offset 0.5 gives left
		// 150 and right 250.
		float left = (position + positionOffset) * tabWidth;
		float right = left + tabWidth;
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();

		// A positive indicatorWidth centres a bar of that width, so 100 px tabs with a 40 px bar
		// get an inset of 30; otherwise the value from setInset is used.
		float inset = indicatorWidth > 0 ? (tabWidth - indicatorWidth) / 2 : this.inset;
		// The rect is created once and reused on later draws to avoid a new allocation each frame.
		if (indicatorRect == null) {
			indicatorRect = new RectF(left + inset, top, right - inset, bottom);
		} else {
			indicatorRect.set(left + inset, top, right - inset, bottom);
		}

		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(indicatorRect, 0, 0, paint);
	}

	public void setIndicatorColors(int color, int colorAlt) {
		this.color = color;
		this.colorAlt = colorAlt;
	}

	public void setInset(int inset) {
		this.inset = inset;
	}

	public void setIndicatorWidth(int width) {
		this.indicatorWidth = width;
	}
}
