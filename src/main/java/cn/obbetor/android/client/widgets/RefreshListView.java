/*
 * Pull-to-refresh list: touch events feed a MovingChecker that measures the drag distance once the
 * list sits at its first row, and half that distance becomes the top padding of a pluggable
 * header. The padding moves the header through normal, drop-down and release states; lifting the
 * finger in the release state switches to refreshing, keeps the header fully shown and calls the
 * listener, and the caller ends it with clearRefreshState. Title and empty views are also kept as
 * header rows. Touch handling and clearRefreshState read headerView, so setRefreshHeader must run
 * before the user can touch the list.
 */
package cn.obbetor.android.client.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Des: 刷新列表
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Fraction of the header height the scaled drag must reach to enter the release state; 1 means
     * the full height.
     */
    private static final float RELEASE_VALUE = 1f;
    /**
     * Finger movement is halved before it becomes padding, so a 120 px drag shows 60 px of header.
     */
    private static final float MOVING_RATIO = 0.5f;
    /**
     * Whether the empty container is currently a header row; showTitleView uses it to put that row
     * back after the title.
     */
    private boolean isEmpty = false;
    private MovingChecker movingChecker = new MovingChecker();
    private RefreshListViewHeader headerView;
    private RefreshListViewListener listener;
    private View titleView;
    private LinearLayout emptyViewContainer;
    /**
     * Measured height of the header content, used as the hidden offset in setPaddingTop and as the
     * release threshold.
     */
    private int headerViewContentHeight = 0;
    private boolean isTop = false;
    /**
     * Whether the drag start Y has been taken for the current gesture; cleared when the list
     * leaves the top or the gesture ends.
     */
    private boolean isRecord = false;

    public RefreshListView(Context context) {
        super(context);
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        emptyViewContainer = new LinearLayout(getContext());
        setOnScrollListener(this);
    }

    public void setRefreshListener(RefreshListViewListener listener) {
        this.listener = listener;
    }

    /**
     * The header is measured here, before any layout, so its height is known, then added with
     * padding 0, which hides it above the list.
     */
    public void setRefreshHeader(RefreshListViewHeader header) {
        if (header != null) {
            if (headerView != null) {
                removeHeaderView(headerView);
            }
            headerView = header;
            measureView(headerView);
            headerViewContentHeight = headerView.getMeasuredHeight();
            setPaddingTop(0);
            addHeaderView(headerView, null, false);
        }
    }

    private void hideHeaderView() {
        try {
            if (headerView != null) {
                removeHeaderView(headerView);
            }
        } catch (Exception ex) {
        }
    }

    public void setTitleView(View title) {
        if (titleView != null) {
            removeHeaderView(titleView);
        }
        titleView = title;
        showTitleView();
    }

    /**
     * Removing the empty row first and adding it back after the title keeps the title above the
     * empty view.
     */
    public void showTitleView() {
        if (isEmpty) {
            hideEmpty();
        }
        hideTitleView();
        addHeaderView(titleView);
        if (isEmpty) {
            showEmpty();
        }
    }

    public void hideTitleView() {
        try {
            removeHeaderView(titleView);
        } catch (Exception ex) {
        }
    }

    @Override
    public void setEmptyView(View view) {
        // The container holds one empty view at a time, and ListView's own empty-view handling is
        // not used.
        while (emptyViewContainer.getChildCount() > 0) {
            emptyViewContainer.removeViewAt(0);
        }
        emptyViewContainer.addView(view, new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void showEmptyView() {
        showEmpty();
        isEmpty = true;
    }

    public void hideEmptyView() {
        hideEmpty();
        isEmpty = false;
    }

    private void showEmpty() {
        hideEmpty();
        // Sized to the list's measured size so the empty view fills the list as a header row; it
        // is removed first so it is never added twice.
        LayoutParams params = new LayoutParams(getMeasuredWidth(),
                getMeasuredHeight());
        emptyViewContainer.setLayoutParams(params);
        addHeaderView(emptyViewContainer);
    }

    private void hideEmpty() {
        try {
            removeHeaderView(emptyViewContainer);
        } catch (Exception ex) {
        }
    }

    public void clearRefreshState() {
        headerView.setState(RefreshListViewHeader.STATE_NORMAL);
        clearMovingState();
    }

    private void setRefreshingState() {
        headerView.setState(RefreshListViewHeader.STATE_REFRESHING);
        clearMovingState();
    }

    private void clearMovingState() {
        isRecord = false;
        movingChecker.stop();
        // Resting padding is the full header height while refreshing, so the header stays in view,
        // and 0 otherwise, which hides it.
        setPaddingTop(headerView.getState() == RefreshListViewHeader.STATE_REFRESHING ? headerViewContentHeight
                : 0);
    }

    @Override
    public void onScroll(AbsListView view, int firstItemIndex,
                         int visibleItemCount, int totalItemCount) {
        checkIsTop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            checkIsTop();
            updateMovingChecker((int) ev.getY());
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            onActionUp();
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture leaves a running refresh in place and resets any other state.
            if (headerView.getState() != RefreshListViewHeader.STATE_REFRESHING) {
                headerView.setState(RefreshListViewHeader.STATE_NORMAL);
            }
            clearMovingState();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // While dragging the header open at the top, the selection is pinned to the first row
            // so the list does not scroll under the finger.
            if (isTop
                    && headerView.getState() != RefreshListViewHeader.STATE_NORMAL
                    && headerView.getState() != RefreshListViewHeader.STATE_REFRESHING) {
                setSelection(0);
            }
            updateMovingChecker((int) ev.getY());
            updatePadding((int) ev.getY());
        }
        // The event always goes on to ListView, so normal scrolling keeps working alongside the
        // pull.
        return super.onTouchEvent(ev);
    }

    /**
     * Only a release from the release state starts a refresh and calls onRefresh; lifting during a
     * refresh just settles the padding back to full height.
     */
    private void onActionUp() {
        if (headerView.getState() == RefreshListViewHeader.STATE_RELEASE) {
            setRefreshingState();
            if (listener != null) {
                listener.onRefresh();
            }
        } else if (headerView.getState() == RefreshListViewHeader.STATE_REFRESHING) {
            setRefreshingState();
        } else {
            clearRefreshState();
        }
    }

    /**
     * Example with a 100 px header: a 150 px drag gives offset 75, padding-top 75 - 100 = -25 and
     * the drop-down state; a 200 px drag gives 100, which meets the threshold and sets release;
     * dragging upward gives a negative offset and normal.
     */
    private void updatePadding(int currentY) {
        if (isRecord) {
            movingChecker.check(currentY);
            int offsetY = (int) (movingChecker.getOffset() * MOVING_RATIO);
            if (headerView.getState() != RefreshListViewHeader.STATE_REFRESHING) {
                setPaddingTop(offsetY);
                if (offsetY >= RELEASE_VALUE * headerViewContentHeight) {
                    headerView.setState(RefreshListViewHeader.STATE_RELEASE);
                } else if (offsetY <= 0) {
                    headerView.setState(RefreshListViewHeader.STATE_NORMAL);
                } else {
                    headerView.setState(RefreshListViewHeader.STATE_DROPDOWN);
                }
            } else {
                // During a refresh the header is already fully shown, so the drag is added on top
                // of its full height.
                setPaddingTop(headerViewContentHeight + offsetY);
            }
        }
    }

    private void checkIsTop() {
        isTop = getFirstVisiblePosition() == 0;
    }

    /**
     * Leaving the top drops the recorded start, so a later return to the top starts measuring from
     * that point.
     */
    private void updateMovingChecker(int currentY) {
        if (isTop) {
            if (!isRecord) {
                isRecord = true;
                movingChecker.start(currentY);
            }
        } else {
            isRecord = false;
            movingChecker.stop();
        }
    }

    private void setPaddingTop(int paddingTop) {
        // The value passed in is the number of visible header pixels; subtracting the content
        // height makes 0 hide the header and the full height show it.
        headerView.setPadding(0, paddingTop - headerViewContentHeight, 0, 0);
        headerView.invalidate();
    }

    protected void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Width comes from a zero, unspecified parent spec; the height is exact when the layout
        // gives a positive size and unspecified otherwise, so the content decides it.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        final int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec
                    .makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * Tracks one drag: the offset is currentY minus startY only between start and stop, and stop
     * resets both to 0.
     */
    class MovingChecker {
        private int startY;
        private int offsetY;
        private boolean isStarted = false;

        void start(int currentY) {
            startY = currentY;
            isStarted = true;
        }

        void stop() {
            isStarted = false;
            startY = 0;
            offsetY = 0;
        }

        void check(int currentY) {
            if (isStarted) {
                offsetY = currentY - startY;
            }
        }

        int getOffset() {
            return offsetY;
        }
    }

    /**
     * Header views supply the drawing through updateState; the four state constants form the pull
     * sequence normal, drop-down, release, refreshing.
     */
    public static abstract class RefreshListViewHeader extends LinearLayout {

        public static final int STATE_NORMAL = 0;
        public static final int STATE_DROPDOWN = 1;
        public static final int STATE_RELEASE = 2;
        public static final int STATE_REFRESHING = 3;

        public RefreshListViewHeader(Context context) {
            super(context);
        }

        public RefreshListViewHeader(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        protected int state = STATE_NORMAL;

        public int getState() {
            return state;
        }

        protected abstract void updateState(int state);

        /**
         * updateState runs only on a real change, so repeated move events in the same state do not
         * redraw the header.
         */
        public void setState(int state) {
            if (this.state != state) {
                this.state = state;
                updateState(state);
            }
        }

    }

    /**
     * Called once each time a pull is released past the threshold; the list then stays refreshing
     * until clearRefreshState.
     */
    public interface RefreshListViewListener {
        public void onRefresh();
    }

}
