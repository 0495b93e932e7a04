/*
 * Places every adapter view in one horizontal LinearLayout inside the scroll view, with no
 * recycling. Any change to the adapter, its data, the click listener or the spacing removes all
 * children and builds them again from scratch. Touch handling can be switched off so the row stays
 * put.
 */
package cn.obbetor.android.client.ui.widgets;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** A row of the adapter's views that scrolls sideways; clicks on an item go to the item click listener. */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout container;
    private ListAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;
    private int itemSpacing;
    /**
     * When false, both touch methods return false, so the row neither scrolls nor consumes the
     * gesture.
     */
    private boolean scrollEnabled = true;

    /**
     * Both a change and an invalidation rebuild the row, so it always shows the adapter's current
     * data.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // A wrap-content width lets the container grow wider than the screen, which is what gives
        // the scroll view something to scroll.
        addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so its changes no longer rebuild this row.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        rebuild();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
        // Rebuilds because click listeners are attached to the children only during rebuild.
        rebuild();
    }

    public void setItemSpacing(int px) {
        this.itemSpacing = px;
        // Rebuilds because margins are set only during rebuild.
        rebuild();
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public void scrollToOffset(int offset) {
        // Scrolls smoothly to an x offset in pixels.
        smoothScrollTo(offset, 0);
    }

    private void rebuild() {
        container.removeAllViews();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Passes null as convertView, so the adapter creates a fresh view on every rebuild.
            final View child = adapter.getView(i, null, container);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Spacing goes only between items; for example, 3 items with 8px spacing add 16px in
            // total.
            if (i > 0) lp.leftMargin = itemSpacing;
            if (itemClickListener != null) {
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The AdapterView argument is null because this class isn't an
                        // AdapterView, so listeners get no parent through it.
                        itemClickListener.onItemClick(null, child, position, adapter.getItemId(position));
                    }
                });
            }
            container.addView(child, lp);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
