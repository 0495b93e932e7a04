/*
 * A list view that can scroll a given row to the top and then snap it exactly, reporting each such
 * request to a data-changed callback. During that scroll a temporary scroll listener takes over.
 * When scrolling stops, it removes itself, snaps with setSelection and puts back the listener
 * given by setUserScrollListener.
 */
package cn.obbetor.android.client.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public class PickerViewListview extends ListView {

    private AbsListView.OnScrollListener userScrollListener = null;

    /**
     * Public so PickerView can call it directly after replacing items.
     */
    public DataChangedCallback callback = null;

    public interface DataChangedCallback {
        public void onDataChanged();
    }

    public PickerViewListview(Context context) {
        super(context);
    }

    public PickerViewListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PickerViewListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUserScrollListener(AbsListView.OnScrollListener listener) {
        userScrollListener = listener;
    }

    public void setCallback(DataChangedCallback cb) {
        callback = cb;
    }

    /**
     * The callback fires on every call, even when no scroll follows. A scroll happens when the row
     * is off screen, or when its top is not 0 and it is either above the top edge or the list can
     * still scroll down. A row already at top 0, or below it with the list at its bottom end, is
     * left where it is.
     */
    public void scrollToCenter(final AbsListView listview, final int position) {
        if (this.callback != null) {
            this.callback.onDataChanged();
        }

        final View child = getChildAtPosition(listview, position);
        if (child == null || (child.getTop() != 0 && (child.getTop()<=0 || ViewCompat.canScrollVertically(listview, 1)))) {
            listview.setOnScrollListener(new AbsListView.OnScrollListener() {
                public void onScrollStateChanged(final AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        view.setOnScrollListener(null);
                        // 滚动停止后对齐到目标位置，并恢复外部的滚动监听
                        new Handler().post(new Runnable() {
                            public void run() {
                                view.setSelection(position);

                                if (userScrollListener != null) {
                                    view.setOnScrollListener(userScrollListener);
                                }
                            }
                        });
                    }
                }

                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });

            // Posted so the scroll starts after the listener swap, outside the current call. API
            // levels above HONEYCOMB scroll smoothly, and others jump.
            new Handler().post(new Runnable() {
                public void run() {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        listview.smoothScrollToPositionFromTop(position, 0);
                    } else {
                        listview.setSelection(position);
                    }
                }
            });
        }
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position, so
     * position 6 with first visible 4 is child 2. Returns null when the row has no child view on
     * screen.
     */
    public static View getChildAtPosition(final AdapterView view, final int position) {
        final int index = position - view.getFirstVisiblePosition();
        if(index >= 0 && index < view.getChildCount() )
            return view.getChildAt(index);
        else
            return null;
    }
}
