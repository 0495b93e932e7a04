/*
 * Draws a vertical index strip of 28 labels, each centred in an equal slice of the view's height.
 * Touches anywhere in the strip map to a slice; when the slice changes, the listener gets that
 * label and the optional hint view shows it, and lifting the finger hides the hint and clears the
 * selection.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SideBar extends View {
	
	
	public static String[] LETTERS = { "★", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;

	private int selectedIndex = -1;

	private Paint paint = new Paint();

	private TextView hintView;

	public SideBar(Context context) {
		super(context);
	}

	
	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	public void setHintView(TextView hintView) {
		this.hintView = hintView;
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int viewHeight = getHeight();
		int viewWidth = getWidth();
		// Integer division, so any leftover pixels end up as an empty gap below the last label.
		int hintHeight = viewHeight / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(Color.parseColor("#333333"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(30);
			paint.setFakeBoldText(true);
			float x = viewWidth / 2 - paint.measureText(LETTERS[i]) / 2;
			// The text baseline sits at the bottom edge of slice i.
			float y = hintHeight * i + hintHeight;
			canvas.drawText(LETTERS[i], x, y, paint);
			// The paint is cleared after each label and fully set again on the next pass.
			paint.reset();
		}
	}

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		int oldSelectedIndex = selectedIndex;
		OnTouchingLetterChangedListener listener = this.listener;
		// Maps the touch height to a slice: on a 560 px strip, y = 100 gives 100 / 560 * 28 = 5,
		// the label "E".
		int newIndex = (int) (y / getHeight() * LETTERS.length);

		switch (action) {
			// Down, move, cancel and every other non-up action fall here and fire only when the
			// slice differs from the last one.
			default:
				if (oldSelectedIndex != newIndex) {
					// Drags past either end of the strip produce indices outside 0 to 27 and are
					// ignored.
					if (newIndex >= 0 && newIndex < LETTERS.length) {
						if (listener != null) {
							listener.onTouchingLetterChanged(LETTERS[newIndex]);
						}
						if (hintView != null) {
							hintView.setText(LETTERS[newIndex]);
							hintView.setVisibility(View.VISIBLE);
						}
						selectedIndex = newIndex;
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Reset to -1 so the next touch fires again, even on the same letter.
				selectedIndex = -1;
				invalidate();
				if (hintView != null) {
					hintView.setVisibility(View.INVISIBLE);
				}
				break;
		}
		// Every event is consumed here and never passed on to onTouchEvent, so the strip handles
		// the whole gesture itself.
		return true;
	}


	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener lis) {
		this.listener = lis;
	}

	
	public interface OnTouchingLetterChangedListener {
		
		void onTouchingLetterChanged(String pos);
	}
}
