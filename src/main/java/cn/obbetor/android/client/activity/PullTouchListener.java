/*
 * Drives the pull-to-refresh header of the order detail screen from touch events on its scroll
 * view. A pull is only tracked while the scroll view sits at its top. Each move shifts the
 * header's top padding by a third of the finger's travel, and the state stored in the activity's
 * refreshState decides on release whether to refresh or collapse. Every state change goes through
 * setState, so the activity redraws the header each time.
 */
package cn.obbetor.android.client.activity;

import android.view.MotionEvent;
import android.view.View;

/** Pull-down on the order detail: drags the refresh header (at a third of the finger's speed) and refreshes on release past it. */
class PullTouchListener implements View.OnTouchListener {
    /**
     * Values written to the activity's refreshState and compared against it on each event.
     */
    private static final int RELEASE_TO_REFRESH = 0, PULL_TO_REFRESH = 1, REFRESHING = 2, DONE = 3;
    private final OrderDetailActivity activity;
    private boolean recording;
    private int startY;

    PullTouchListener(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        OrderDetailActivity a = activity;
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (a.scrollView.getScrollY() == 0) {
                    recording = true;
                    startY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (a.refreshState == PULL_TO_REFRESH) {
                    setState(DONE);
                } else if (a.refreshState == RELEASE_TO_REFRESH) {
                    setState(REFRESHING);
                    a.refreshOrder();
                }
                recording = false;
                a.isFlipped = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move can still begin the pull if the scroll view reached its top after the
                // down event.
                if (!recording && a.scrollView.getScrollY() == 0) {
                    recording = true;
                    startY = y;
                }
                if (!recording || a.refreshState == REFRESHING) {
                    break;
                }
                // Example: a finger 150 px below the start gives pull 50. With headerHeight 60 the
                // padding becomes -10, so the header is still partly hidden and the state stays
                // PULL_TO_REFRESH.
                int pull = (y - startY) / 3;
                // Dragging back up to or above the start collapses the header state to DONE and
                // lets the scroll view handle the event.
                if (y - startY <= 0) {
                    if (a.refreshState != DONE) {
                        setState(DONE);
                    }
                    break;
                }
                if (pull >= a.headerHeight && a.refreshState != RELEASE_TO_REFRESH) {
                    a.isFlipped = true;
                    setState(RELEASE_TO_REFRESH);
                } else if (pull < a.headerHeight && a.refreshState != PULL_TO_REFRESH) {
                    setState(PULL_TO_REFRESH);
                }
                a.headerPaddingTop = pull - a.headerHeight;
                a.headerView.setPadding(0, a.headerPaddingTop, 0, 0);
                // Consuming the move stops the scroll view from scrolling while the header is
                // being pulled.
                return true;
            default:
                break;
        }
        return false;
    }

    private void setState(int state) {
        activity.refreshState = state;
        activity.updateRefreshHeader();
    }
}
