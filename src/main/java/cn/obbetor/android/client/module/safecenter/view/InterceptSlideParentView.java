/*
 * A RelativeLayout that takes over vertical drags from its children and reports them to a
 * SlideListener. onInterceptTouchEvent records the down position. Once the finger has moved more
 * than 10 px downward and the listener's canSlide allows it, it claims the gesture. onTouchEvent
 * then uses checkStartDrag to sort vertical from horizontal movement. It forwards each move's Y
 * delta through onSlideScroll and moves the active pointer when fingers are added or lifted. On up
 * or cancel it uses the VelocityTracker to decide whether to call onSlideRelease, and resetTouch
 * clears the drag state and recycles the tracker.
 */
package cn.obbetor.android.client.module.safecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;

public class InterceptSlideParentView extends RelativeLayout {
    public static final String TAG = "InterceptSlideParentView";

    /**
     * The callbacks run in this order: canSlide gates interception,
     * setParentInterceptEnabled(false) fires when this view claims the gesture, onSlideScroll
     * fires once per move, and onSlideRelease fires at most once at the end. deltaX is always
     * passed as 0, and deltaY is the previous Y minus the current Y, so it is positive when the
     * finger moves up.
     */
    public interface SlideListener {

        boolean canSlide();

        void setParentInterceptEnabled(boolean isIntercept);

        void onSlideScroll(float deltaX, float deltaY);

        void onSlideRelease();
    }

    // 滚动手势
    private static final int SWIPE_DP = 25;

    private static final int INVALID_POINTER = -1;
    protected int activePointerId = INVALID_POINTER;

    // 滑动参数
    private int touchSlop;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private int minSwipeDistance;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Set when horizontal movement passes the touch slop first; while it is true, move events
     * return false.
     */
    private boolean unableToDrag = false;
    private boolean isDragging = false;
    private SlideListener slideListener;
    protected VelocityTracker velocityTracker;

    private int accumulatedScroll = 0;

    /**
     * Returns the event's index for pointerId, or -1. On -1 it also clears activePointerId, so
     * callers test activePointerId afterwards instead of the returned index.
     */
    private int resolvePointerIndex(MotionEvent ev, int pointerId) {
        int pointerIndex = MotionEventCompat.findPointerIndex(ev, pointerId);
        if (pointerIndex == INVALID_POINTER) {
            activePointerId = INVALID_POINTER;
        }
        return pointerIndex;
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public InterceptSlideParentView(Context context) {
        super(context);
        initConfig();
    }

    public InterceptSlideParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initConfig();
    }

    public InterceptSlideParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initConfig();
    }

    /**
     * All three constructors call this, so the slop and fling limits are always density-scaled
     * system values before any touch arrives.
     */
    private void initConfig() {
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        minSwipeDistance = (int) (metrics.density * SWIPE_DP);
    }

    private void beginDrag() {
        isDragging = true;
        dragConsumed = false;
        dragMarked = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final int childCount = getChildCount();
        for ( int i = 0; i <childCount; i++ ) {
            getChildAt(i);
        }
    }

    /**
     * interceptStartY is the Y at ACTION_DOWN; interceptDragging stays true from the first
     * qualifying move until the next ACTION_DOWN.
     */
    float interceptStartY;
    float interceptCurrentY;
    private boolean interceptDragging = false;
    /**
     * ACTION_DOWN also seeds activePointerId, downX/downY and lastX/lastY. When a child consumes
     * the down, onTouchEvent never sees it, and the moves it receives after interception need
     * these anchors. slideListener must be set before a qualifying move, because it is called here
     * without a null check.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            interceptStartY = ev.getY();
            interceptDragging = false;
            activePointerId = ev.getPointerId(0);
            lastY = downY = ev.getY();
            lastX = downX = ev.getX();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE){
            interceptCurrentY = ev.getY();
            float gapY = interceptCurrentY - interceptStartY;
            // The threshold is 10 raw pixels and counts downward movement only. For example, a
            // start of 100 and a current of 111 gives a gap of 11, which claims the gesture;
            // upward movement gives a negative gap and never does.
            if (gapY > 10){
                interceptDragging = true;
            }
        }
         // Returning true steals the rest of the gesture from the children, and the following
         // events go to onTouchEvent.
         if (interceptDragging && slideListener.canSlide()){
             slideListener.setParentInterceptEnabled(false);
             return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Created lazily on the first touch and recycled in resetTouch, so each drag starts with a
        // fresh tracker.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        int action = ev.getAction();
        float y = 0.0f;

        // Masking strips the pointer-index bits that multi-touch actions carry, so POINTER_DOWN
        // and POINTER_UP match their cases.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                //Remember where the motion event started
                activePointerId = MotionEventCompat.getPointerId(ev, MotionEventCompat.getActionIndex(ev));

                lastY = downY = ev.getY();
                lastX = downX = ev.getX();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // While the direction is undecided, checkStartDrag runs on every move. Once it
                // marks the gesture horizontal, the rest of the moves are refused.
                if (!isDragging) {
                    checkStartDrag(ev);

                    if (unableToDrag) {
                        return false;
                    }
                }

                if (isDragging) {
                    int pointerIndex = resolvePointerIndex(ev, activePointerId);

                    // Checks activePointerId because resolvePointerIndex resets it when the
                    // tracked finger is no longer in the event.
                    if (activePointerId == INVALID_POINTER) {
                        break;
                    }

                    y = MotionEventCompat.getY(ev, pointerIndex);
                    // For example, lastY 200 and y 180 give differenceY +20, meaning the finger
                    // moved up 20 px since the last move.
                    float differenceY = lastY - y;
                    lastY = y;

                    float scrollYFloat = accumulatedScroll + differenceY;
                    lastX += scrollYFloat - (int) scrollYFloat;
                    accumulatedScroll = (int)scrollYFloat;

                    if (slideListener != null) {
                        slideListener.onSlideScroll(0.0f, differenceY);
                        break;
                    }

                }
                break;
            }

        /**
         *  Sent when a pointer is up due to a touched gesture.
         */
            case MotionEvent.ACTION_POINTER_UP: {
                // If the active finger was lifted, another remaining finger becomes active. Re-reads
                // the active pointer's position so the next move's delta does not jump.
                int upIndex = MotionEventCompat.getActionIndex(ev);
                if (MotionEventCompat.getPointerId(ev, upIndex) == activePointerId) {
                    activePointerId = MotionEventCompat.getPointerId(ev, upIndex == 0 ? 1 : 0);
                }
                int pointerIndex = resolvePointerIndex(ev, activePointerId);

                if (activePointerId == INVALID_POINTER) {
                    break;

                }

                lastY = MotionEventCompat.getY(ev, pointerIndex);
                lastX = MotionEventCompat.getX(ev, pointerIndex);
                break;

            }

            /**
             *  Sent when a pointer down due to a touched gesture.
             */
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The new finger becomes active, and the anchors move to it so the next delta is
                // measured from where it landed.
                int pointerIndex = MotionEventCompat.getActionIndex(ev);
                lastY = MotionEventCompat.getY(ev, pointerIndex);
                lastX = MotionEventCompat.getX(ev, pointerIndex);
                activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                break;

            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Only a gesture that became a vertical drag reaches the release logic and
                // resetTouch.
                if (isDragging) {

                    VelocityTracker velocityTracker = this.velocityTracker;
                    // Units of 1000 give pixels per second, with the magnitude capped at
                    // maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

                    int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);

                    int pointerIndex = resolvePointerIndex(ev, activePointerId);

                    if (activePointerId != INVALID_POINTER) {

                        float y1 = MotionEventCompat.getY(ev, pointerIndex);
                        // Measured from the original down point; positive means the finger ended
                        // below where it started.
                        int totalDeltaY = (int) (y1 - downY);

                        // 位移与速度同向的快速滑动不触发释放回调
                        if (Math.abs(totalDeltaY) > minSwipeDistance && Math.abs(initialVelocity) > minFlingVelocity) {
                            // Example at density 3 (minSwipeDistance 75): a 120 px downward drag
                            // with velocity +2000 has the same sign, so no release fires. The same
                            // drag with velocity -2000, or any drag of 40 px, calls
                            // onSlideRelease.
                            if (initialVelocity > 0 && totalDeltaY > 0 || initialVelocity < 0 && totalDeltaY < 0) {
                            } else {
                                if (slideListener != null) {
                                    slideListener.onSlideRelease();
                                }
                            }
                        } else {
                            if (slideListener != null) {
                                slideListener.onSlideRelease();
                            }
                        }
                    }

                    activePointerId = INVALID_POINTER;
                    resetTouch();

                }
                break;
            }
        }
        return true;
    }

    boolean dragMarked = false;
    private boolean dragConsumed = false;
    boolean dragPending = false;

    /**
     * Measures movement from the lastX/lastY anchor, which stays fixed while no direction is
     * chosen, so small moves add up. With a slop of 24: dy 30 and dx 10 start a drag; dy 10 and dx
     * 30 mark the gesture horizontal; when both are under 24 the choice waits for the next move.
     */
    private void checkStartDrag(MotionEvent ev) {
        int pointerId = activePointerId;
        int pointerIndex = resolvePointerIndex(ev, pointerId);

        if (pointerId == INVALID_POINTER || pointerIndex == INVALID_POINTER) {
            return;
        }

        float x = MotionEventCompat.getX(ev, pointerIndex);
        float dx = x - lastX;
        float xdiff = Math.abs(dx);
        float y = MotionEventCompat.getY(ev, pointerIndex);
        float dy = y - lastY;
        float ydiff = Math.abs(dy);

        if (ydiff > touchSlop && ydiff > xdiff) {
            // 垂直方向移动 时，拖拽状态才有效
            beginDrag();
            lastX = x;
            lastY = y;
        } else if (xdiff > touchSlop) {
            unableToDrag = true;

        }
    }

    /**
     * Returns every drag flag and the pointer to the idle state and releases the tracker; the next
     * ACTION_DOWN and move begin a new decision.
     */
    private void resetTouch() {
        dragConsumed = false;
        isDragging = false;
        unableToDrag = false;
        activePointerId = INVALID_POINTER;

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

}
