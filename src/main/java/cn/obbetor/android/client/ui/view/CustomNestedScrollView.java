/*
 * Vertical scroll container that reports each scroll offset to one listener and leaves mostly
 * horizontal drags to its children. At the top or bottom of its content it adds a rubber-band
 * pull, moving the whole view by a third of the finger distance. A spring brings the view back to
 * rest when the finger lifts or the touch is cancelled. Touches above topHeight are never handled
 * here, and any pull in progress is reset.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import cn.obbetor.android.client.common.log.Logger;

public class CustomNestedScrollView extends NestedScrollView implements NestedScrollView.OnScrollChangeListener {

    public interface ScrollListener {
        void onScrolled(int scrollY);
    }

    private ScrollListener scrollListener;

    public CustomNestedScrollView(@NonNull Context context) {
        super(context);
        init();
    }

    public CustomNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private float lastX, lastY;
    private float pullStartY;
    private float accumulatedDy, accumulatedDx;
    private int topHeight;
    /**
     * Animates translationY back to 0; a damping ratio above 1 makes it overdamped, so it settles
     * without bouncing.
     */
    private SpringAnimation springAnimation;

    private void init() {
        setFillViewport(true);
        setNestedScrollingEnabled(false);
        setOnScrollChangeListener(this);

        //回弹动画
        springAnimation = new SpringAnimation(this, DynamicAnimation.TRANSLATION_Y, 0.0F);
        springAnimation.getSpring().setStiffness(1000.0F);
        springAnimation.getSpring().setDampingRatio(2.0F);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void resetScroll() {
        // Posted so it runs on the next message loop pass, after any pending layout, and then
        // scrolls smoothly to the top.
        post(() -> {
            fling(0);
            smoothScrollTo(0, 0);
        });
    }

    private void resetPull() {
        // Springs back only when the view is actually displaced; clearing pullStartY marks that no
        // pull is in progress.
        if (getTranslationY() != 0) {
            springAnimation.start();
        }
        pullStartY = 0;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (scrollListener != null) scrollListener.onScrolled(scrollY);
    }

    public int getTopHeight() {
        return this.topHeight;
    }

    protected void setTopHeight(int h) {
        Logger.i("上拉抽屉", ">>> setTopHeight:" + h, new Object[0]);
        this.topHeight = h;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Drag distances are summed as absolute values from ACTION_DOWN, so direction changes
        // still add up.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                accumulatedDy = 0f;
                accumulatedDx = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                float currentY = ev.getY();
                float dx = Math.abs(currentX - lastX);
                float dy = Math.abs(currentY - lastY);

                accumulatedDx += dx;
                accumulatedDy += dy;

                lastX = currentX;
                lastY = currentY;

                // mostly horizontal drag: leave it to the children
                if (accumulatedDx > accumulatedDy) {
                    // Example: moves of (dx 5, dy 2) then (dx 3, dy 4) total 8 against 6, so the
                    // gesture is not intercepted and children keep it.
                    return false;
                }
                break;
        }
        // An IllegalArgumentException thrown by the base handling is printed and treated as not
        // intercepted.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touches in the top band of topHeight pixels end any pull and return unconsumed.
        if (motionEvent.getY() < topHeight) {
            resetPull();
            return false;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (getScrollY() <= 0) {
                    // A pullStartY of 0 means no pull has begun; the first move at the edge
                    // records its raw Y and stops any running spring.
                    if (pullStartY == 0) {
                        springAnimation.cancel();
                        pullStartY = motionEvent.getRawY();
                    }
                    if (motionEvent.getRawY() - pullStartY >= 0) {
                        float deltaY = motionEvent.getRawY() - pullStartY;
                        // Only a third of the drag is applied, e.g. 90 px down moves the view 30
                        // px.
                        setTranslationY(deltaY / 3);
                        return true;
                    } else {
                        // Dragging back past the start ends the pull and restores the view, then
                        // the base class scrolls normally.
                        pullStartY = 0;
                        springAnimation.cancel();
                        setTranslationY(0);
                    }
                } else if (getScrollY() + getHeight() >= getChildAt(0).getMeasuredHeight()) {
                    if (pullStartY == 0) {
                        springAnimation.cancel();
                        pullStartY = motionEvent.getRawY();
                    }
                    if (motionEvent.getRawY() - pullStartY <= 0) {
                        float deltaY = motionEvent.getRawY() - pullStartY;
                        setTranslationY(deltaY / 3);
                        return true;
                    } else {
                        pullStartY = 0;
                        springAnimation.cancel();
                        setTranslationY(0);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                resetPull();
                break;
        }
        try {
            return super.onTouchEvent(motionEvent);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return false;
    }

}
