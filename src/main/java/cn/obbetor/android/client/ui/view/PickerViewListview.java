/*
 * ListView used by PickerView that snaps a given row to the top edge after a scroll, and notifies
 * an item-change listener each time a snap is requested. centerOnPosition drives a smooth scroll
 * and swaps in a one-shot scroll listener that finishes with an exact setSelection. It then
 * restores the listener stored through setScrollListener.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public class PickerViewListview extends ListView {

    public static interface OnItemChangeListener {
        public void onItemChanged();
    }

    /**
     * Listener put back after a snap. It is held here because centerOnPosition replaces the list's
     * active listener while scrolling.
     */
    private OnScrollListener scrollListener = null;
    public OnItemChangeListener itemChangeListener = null;

    public void setScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setItemChangeListener(OnItemChangeListener listener) {
        this.itemChangeListener = listener;
    }

    public PickerViewListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PickerViewListview(Context context) {
        super(context);
    }

    public PickerViewListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param view     可引用的AbsListView
     * @param position 目标位置
     * @description 滚动到中心元素
     * 需要注意的是，使用smoothScroll时，试想此时目标位于第0项或者最后一项
     * 应该是不能调整到中心的
     */
    public void centerOnPosition(AbsListView view, final int position) {

        if (itemChangeListener != null) {
            itemChangeListener.onItemChanged();
        }

        View child = getChildAtPosition((AdapterView) view, position);

        // A row already at the top needs no scroll. A null child means the row is off screen, so
        // scrolling goes ahead.
        boolean notCentered = (child != null && child.getTop() == 0);

        // A lower row that cannot move up, because the list is already at its bottom end, is also
        // left where it is.
        if (child != null && child.getTop() > 0) {
            // 不能再向下滚动时不做调整
            if (!androidx.core.view.ViewCompat.canScrollVertically(view, 1)) {
                notCentered = true;
            }
        }
        if (!notCentered) {
            // One-shot listener: when the smooth scroll stops, it removes itself and posts a
            // setSelection to land exactly on the row, then reinstalls the stored listener.
            view.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, int scrollState) {
                    if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                        view.setOnScrollListener(null);

                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                view.setSelection(position);
                                if (scrollListener != null) {
                                    view.setOnScrollListener(scrollListener);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }
            });

            // Posted so the scroll starts after the temporary listener is in place and the current
            // layout is done. Platforms up to Honeycomb jump straight to the row instead.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        view.smoothScrollToPositionFromTop(position, 0);
                    } else {
                        view.setSelection(position);
                    }
                }
            });
        }
    }


    /**
     * @param adapter  adapter
     * @param position 位置
     * @description 获取指定位置的元素
     */
    public static View getChildAtPosition(final AdapterView adapter,
                                          final int position) {
        // Converts an adapter position into an index among the visible children. First visible 4
        // and position 6 gives child 2; the result is null if that row is not laid out.
        final int index = position - adapter.getFirstVisiblePosition();
        if (index >= 0 && index < adapter.getChildCount()) {
            return adapter.getChildAt(index);
        } else {
            return null;
        }
    }
}
