/*
 * Lays its children in one vertical column, each child one full page the size of this view, and
 * scrolls its own content with scrollTo. onInterceptTouchEvent claims a vertical drag once it
 * passes the touch slop and there is a page to move to. onTouchEvent then moves the content with
 * the finger and, on release, picks a page and animates there with the Scroller. computeScroll
 * steps that animation and reports the final offset to the listener. downY, lastY and dragging are
 * shared between the two touch methods.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/** Full-height pages stacked vertically; a drag moves between them and snaps to the nearest page. */
public class DefinedScrollView extends ViewGroup {

    public interface ScrollListener {
        /** The scroll offset after a move; 0 is the first page. */
        void onScrolled(int dy);
    }

    private final Scroller scroller;
    private final int touchSlop;
    private ScrollListener scrollListener;
    private float downY;
    private float lastY;
    private boolean dragging;

    public DefinedScrollView(Context context) {
        this(context, null);
    }

    public DefinedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void scrollToPage(int page) {
        // The page is clamped to the existing children. With height 1000 and 3 children, page 5
        // gives a target of 2000; with no children the target is 0.
        int target = Math.max(0, Math.min(page, getChildCount() - 1)) * getHeight();
        scroller.startScroll(0, getScrollY(), 0, target - getScrollY(), 300);
        // Invalidating starts the redraws in which computeScroll steps the 300 ms animation.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // EXACTLY for both sizes makes every child exactly as large as this view, whatever its
            // own layout params say.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans i·h to (i+1)·h; with h = 800, child 2 covers 1600 to 2400.
            getChildAt(i).layout(0, i * h, r - l, (i + 1) * h);
        }
    }

    /**
     * Checks the view and, recursively, all its descendants, so a nested list that is not yet at
     * its top keeps a downward drag for itself.
     */
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                // A finger landing during a snap stops the animation, so the drag takes over from
                // the current offset.
                if (!scroller.isFinished()) scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // The page currently at the top, found from the offset; a zero height is treated
                // as page 0 to avoid dividing by zero.
                int page = getHeight() == 0 ? 0 : getScrollY() / getHeight();
                boolean up = dy < -touchSlop && page < getChildCount() - 1;
                boolean down = dy > touchSlop && getScrollY() > 0
                        && (page >= getChildCount() || !canScrollUp(getChildAt(page)));
                if (up || down) {
                    dragging = true;
                    // Resetting lastY here makes onTouchEvent move from the point of interception,
                    // so the slop distance does not make the content jump.
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // Returning true for the down event keeps the rest of the gesture coming here when
                // no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                int max = Math.max(0, (getChildCount() - 1) * getHeight());
                // The content moves opposite to the finger and stays within 0..max. With 3 pages
                // of 1000, a 30 px upward move from 1990 gives 2000, not 2020.
                int y = (int) Math.max(0, Math.min(max, getScrollY() + lastY - ev.getY()));
                scrollTo(0, y);
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // At least 1, so a view that has not been laid out cannot cause a division by
                // zero.
                int h = Math.max(getHeight(), 1);
                // Rounds to the nearest page: with h = 1000, an offset of 1400 gives (1400 + 500)
                // / 1000 = 1.
                int page = (getScrollY() + h / 2) / h;
                // An upward fling past the slop goes to at least the next page: an offset of 1200
                // gives max(1, 2) = 2. scrollToPage clamps it to the last page.
                if (ev.getY() - downY < -touchSlop) page = Math.max(page, getScrollY() / h + 1);
                // A downward drag goes to at most the page partly shown at the top: an offset of
                // 1800 gives min(2, 1) = 1.
                if (ev.getY() - downY > touchSlop) page = Math.min(page, getScrollY() / h);
                scrollToPage(page);
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
            // The listener hears only the offset where a snap ends, not the positions during the
            // finger drag.
            if (scroller.isFinished() && scrollListener != null) scrollListener.onScrolled(getScrollY());
        }
    }
}
