/*
 * Adds a header TextView, hidden by a negative top padding, that grows with the finger while the
 * list is at its top and fires onRefresh when released past the trigger height. A footer TextView,
 * added only by showFooter or setLoadMoreEnabled(true), fires onLoadMore once scrolling reaches
 * the last item. The refreshing and loadingMore flags block repeat calls until the owner reports
 * completion through onRefreshComplete or onLoadMoreComplete, and showNoMore blocks loading until
 * showFooter resets it.
 */
package cn.obbetor.android.client.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;

/** ListView with pull-down-to-refresh at the top and load-more at the bottom. */
public class DragListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Finger movement counts half, so a 120px drag pulls the header 60px.
     */
    private static final float PULL_RATIO = 0.5f;

    private final TextView header;
    private final TextView footer;
    /**
     * 60dp in pixels; it is both the hidden header's offset and the pull needed to refresh.
     */
    private final int triggerHeight;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean footerShown;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private float startY = -1;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        triggerHeight = (int) (60 * d);
        header = makeText(context, (int) (16 * d));
        // Drops the minimum height so the negative padding can shrink the header fully out of
        // view.
        header.setMinHeight(0);
        // A top padding of minus the trigger height keeps the header collapsed out of sight.
        header.setPadding(0, -triggerHeight, 0, 0);
        // Added as not selectable, so taps on the header are not item clicks.
        addHeaderView(header, null, false);
        footer = makeText(context, (int) (14 * d));
        // Calls super directly so this list is its own scroll listener; onScroll is what drives
        // load-more.
        super.setOnScrollListener(this);
    }

    private static TextView makeText(Context context, int pad) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xff999999);
        // The minimum height is three times the padding; for example, 14dp gives the footer a 42dp
        // minimum.
        text.setMinHeight(pad * 3);
        return text;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
        if (enabled) showFooter();   // load-more on: the footer that starts it shows
    }

    public void onRefreshComplete() {
        refreshing = false;
        // Collapses the header again.
        header.setPadding(0, -triggerHeight, 0, 0);
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
        // Leaves the no-more text in place when showNoMore was called.
        if (footerShown && !noMore) footer.setText(R.string.ui_list_load_more);
    }

    /** Shows the load-more footer (again ready to load). */
    public void showFooter() {
        // Resets the no-more and loading flags so loading can start again.
        noMore = false;
        loadingMore = false;
        footer.setText(R.string.ui_list_load_more);
        // footerShown keeps the footer from being added twice.
        if (!footerShown) {
            addFooterView(footer, null, false);
            footerShown = true;
        }
    }

    public void hideFooter() {
        if (footerShown) {
            removeFooterView(footer);
            footerShown = false;
        }
        // Clears the loading flag even when the footer was already hidden.
        loadingMore = false;
    }

    /** Everything is loaded: the footer says so and loading more stops. */
    public void showNoMore() {
        // Calls showFooter first so the footer is present, then marks the list as fully loaded.
        showFooter();
        noMore = true;
        footer.setText(R.string.ui_list_no_more);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull handling runs only when a refresh is possible; every event still goes to super, so
        // the list scrolls either way.
        if (refreshEnabled && !refreshing && refreshListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Starts tracking only when the first row, the header, is on screen; -1 means
                    // not tracking.
                    startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Lets a drag that began lower down start tracking once the list has scrolled
                    // back to its top.
                    if (startY < 0 && getFirstVisiblePosition() == 0) startY = ev.getY();
                    if (startY >= 0) {
                        // For example, a 200px drag gives a pull of 100; with a 120px trigger
                        // (60dp at density 2) the header padding becomes −20 and the pull text
                        // shows.
                        int pull = (int) ((ev.getY() - startY) * PULL_RATIO);
                        if (pull > 0) {
                            header.setPadding(0, pull - triggerHeight, 0, 0);
                            header.setText(pull >= triggerHeight ? R.string.ui_list_release : R.string.ui_list_pull);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Refreshes only when released at or beyond the trigger; for example, a 240px
                    // drag gives 120 ≥ 120.
                    if (startY >= 0 && (ev.getY() - startY) * PULL_RATIO >= triggerHeight) {
                        refreshing = true;
                        // Zero padding holds the header fully open while refreshing.
                        header.setPadding(0, 0, 0, 0);
                        header.setText(R.string.ui_list_refreshing);
                        refreshListener.onRefresh();
                    } else {
                        header.setPadding(0, -triggerHeight, 0, 0);
                    }
                    startY = -1;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loadMoreEnabled && footerShown && !noMore && !loadingMore && loadMoreListener != null
                && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // Set before the call, so scroll events during loading don't fire it again.
            loadingMore = true;
            footer.setText(R.string.ui_list_loading);
            loadMoreListener.onLoadMore();
        }
    }
}
