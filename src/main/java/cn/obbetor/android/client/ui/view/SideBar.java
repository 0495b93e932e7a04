/*
 * Draws the shared static letters list as a column of equal-height cells and turns a touch's
 * vertical position into a cell index, reporting each newly touched letter to the listener. The
 * selected index highlights that letter while the finger is down and is reset to none on release
 * or cancel. The list is read on every draw and every touch, so a rebuild of it only shows up on
 * the next redraw.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Index bar at the side of the city list: shows the current index letters; touching one selects it. */
public class SideBar extends View {

    public interface OnLetterSelectedListener {
        void onLetterSelected(String letter);
    }

    /** The index letters of the city list, rebuilt by the list's owner; the first one heads the hot cities. */
    public static final List<String> letters = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterSelectedListener listener;
    /**
     * -1 means no letter is pressed.
     */
    private int selected = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterSelectedListener(OnLetterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.isEmpty()) return;
        // Each letter gets an equal slice of the height; for example, 500px over 25 letters gives
        // 20px cells.
        float cell = (float) getHeight() / letters.size();
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == selected ? 0xff3d94d3 : 0xff666666);
            // Align.CENTER centres the text horizontally, and adding a third of the text size to
            // the cell's middle lowers the baseline so the glyph sits roughly centred in its cell.
            canvas.drawText(letters.get(i), getWidth() / 2f, cell * i + cell / 2 + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) return false;
        // Maps y to a cell: y = 130 on a 500px bar with 25 letters gives 130 / 500 × 25 = 6.5,
        // which is truncated to index 6.
        int index = (int) (event.getY() / getHeight() * letters.size());
        // Clamps drags above or below the bar to the first or last letter.
        index = Math.max(0, Math.min(index, letters.size() - 1));
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            selected = -1;
        } else if (index != selected) {
            selected = index;
            if (listener != null) listener.onLetterSelected(letters.get(index));
        }
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
}
