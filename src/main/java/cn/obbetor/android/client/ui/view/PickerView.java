/*
 * Scrolling picker built on a PickerViewListview. The list holds the items padded with
 * visibleCount / 2 empty rows at each end, so the middle row of the visible window can hold any
 * real item. scrollOffset tracks the first visible row: on each idle scroll the listener updates
 * it and asks the list to snap that row to the top. getCenterPosition, getSelectedItem and
 * getSelectedIndex derive the choice from scrollOffset. Row height is only known once the view has
 * a size, so the first window focus computes it and re-sets the adapter.
 */
package cn.obbetor.android.client.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 *
 * 滚动选择控件
 *
 */
public class PickerView extends RelativeLayout {

    private PickerViewListview listView = null;
    private AbsListView.OnScrollListener scrollListener;
    private ItemAdapter adapter = null;
    private boolean initialized = false;
    /**
     * Number of rows shown at once. With 3, one pad row sits at each end and the middle row is the
     * selection.
     */
    private int visibleCount = 3;
    private int centerIndex;
    private int itemHeight;
    private Context context;
    /**
     * Adapter index of the first visible row, padding included.
     */
    private int scrollOffset = 0;
    private int highlightColor = Color.parseColor("#116b2b66");
    private ArrayList<String> items = null;
    private boolean padFirst = false; //是否需要在第一个位中加一个占位符

    public void setPadFirst(boolean padFirst) {
        this.padFirst = padFirst;
    }

    public PickerView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 设置集合
     */
    public void setItems(ArrayList<String> set, int textSize) {
        // An empty list is ignored and the current items are kept.
        if (set.size() == 0)
            return;
        if (adapter == null) {
            adapter = new ItemAdapter(context, R.layout.list_item, set);
            if (textSize != -1)
                adapter.setTextSize(textSize);
            if (listView != null) {
                // Padding is added before the adapter is attached, so the first real item can sit
                // in the middle row.
                adapter.padItems(visibleCount / 2);
                listView.setAdapter(adapter);
            }
            listView.setSelection(0);
        } else {
            // When an adapter already exists, the selected string is looked up in the new list so
            // the choice survives a replacement. If it is gone, the first item is chosen.
            String origValue = this.getSelectedItem();
            adapter.replaceItems(set);
            adapter.padItems(visibleCount / 2);
            adapter.notifyDataSetChanged();
            // indexOf works on the unpadded list, and using that value as the first visible row
            // puts the same item in the middle. With ["a","b","c"] and "b" selected, newInit is 1,
            // so padded row 2, "b", is centered.
            int newInit = set.indexOf(origValue);
            if (newInit < 0)
                newInit = 0;
            listView.setSelection(newInit);
            scrollOffset = newInit;
            // The item-change listener is called directly here because no scroll takes place.
            if (this.listView.itemChangeListener != null)
                this.listView.itemChangeListener.onItemChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Runs once: the first time focus arrives after items are set, when the list has a height.
        // A 300-pixel list with visibleCount 3 gives 100-pixel rows. Re-setting the adapter
        // rebuilds the rows so getView applies that height, and the scroll listener is attached
        // only from here.
        if (!initialized && adapter != null) {
            initialized = true;
            itemHeight = this.listView.getHeight() / visibleCount;
            centerIndex = visibleCount / 2;
            listView.setAdapter(adapter);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            scrollOffset = 0;
            listView.setOnScrollListener(scrollListener);
        }
    }

    public void setSelection(int i) {
        listView.setSelection(i);
    }

    public void setItemChangeListener(PickerViewListview.OnItemChangeListener listener) {
        this.listView.setItemChangeListener(listener);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater factory = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        factory.inflate(R.layout.picker_view, this, true);
        listView = (PickerViewListview) findViewById(R.id.listview);
        if (this.items != null)
            setItems(this.items, -1);

        scrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state matters: once scrolling stops, the row at the top is snapped
                // into place.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    View child = view.getChildAt(0);

                    if (child != null) {
                        int firstItemIndex = listView.getFirstVisiblePosition();
                        scrollOffset = firstItemIndex;
                        Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
                        double percentSize = child.getHeight() * 1.0;
                        int percentHeight = (int) (percentSize / 2);
                        view.getChildVisibleRect(child, rect, null);

                        // 首项露出不足一半时，对齐到下一项
                        if (Math.abs(rect.height()) < percentHeight) {
                            scrollOffset += 1;
                            listView.centerOnPosition(listView, scrollOffset);
                        } else {
                            listView.centerOnPosition(listView, scrollOffset);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }

        };
        // Also stored in the list, so centerOnPosition can restore it after its temporary
        // listener.
        listView.setScrollListener(scrollListener);
    }

    public int getCenterPosition() {
        if (adapter == null) {
            return 0;
        }
        // Top row plus visibleCount / 2, so with visibleCount 3 and scrollOffset 4 the middle row
        // is 5.
        return scrollOffset + visibleCount / 2;
    }

    public void scrollToItem(final int centerPosition) {
        // Posted so the selection runs after any pending layout.
        this.post(new Runnable() {

            @Override
            public void run() {
                listView.setSelection(centerPosition);
                scrollOffset = centerPosition;
            }
        });
    }

    public PickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before initView, so items and visibleCount are in place when it
        // calls setItems. The other constructors skip attributes and keep the defaults.
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.PickerView);
        int length = a.getIndexCount();
        for (int i = 0; i < length; i++) {
            int index = a.getIndex(i);
            switch (index) {
                case 0: // items
                    int id = a.getResourceId(index, 0);
                    String[] list = getResources().getStringArray(id);
                    items = new ArrayList<String>(Arrays.asList(list));
                    break;
                case 1: // visible
                    visibleCount = a.getInt(index, 5);
                    break;
                case 2: // highlightcolor
                    highlightColor = Color.parseColor(a.getString(index));
                    break;
            }
        }
        a.recycle();
        initView(context);
    }

    private class ViewHolder {
        private TextView label;
    }

    private class ItemAdapter extends ArrayAdapter<String> {

        ArrayList<String> items = new ArrayList<String>();

        public void replaceItems(ArrayList<String> set) {
            items.clear();
            items.addAll(set);
        }

        public ItemAdapter(Context context, int textViewResourceId, ArrayList<String> set) {
            super(context, textViewResourceId, set);
            if (set != null)
                items.addAll(set);
        }

        /**
         * Each pass adds one empty row at each end, so padCount 1 turns [a, b] into ["", a, b,
         * ""].
         */
        public void padItems(int padCount) {
            for (int i = 0; i < padCount; i++) {
                items.add("");
                items.add(0, "");
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int index) {
            return items.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        private int textSize = -1;

        public void setTextSize(int textSize) {
            this.textSize = textSize;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder = null;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(R.layout.list_item, null);
                holder = new ViewHolder();
                holder.label = (TextView) rowView.findViewById(R.id.item_text);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            if (holder != null) {
                holder.label.setText("" + items.get(position));
                if (textSize != -1)
                    holder.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize / 2);
                if (holder.label.getLayoutParams() instanceof MarginLayoutParams) {
                    MarginLayoutParams layoutParams = (MarginLayoutParams) holder.label.getLayoutParams();
                    // Each row gets the height computed in onWindowFocusChanged, so visibleCount
                    // rows fill the list.
                    layoutParams.height = itemHeight;
                    holder.label.setLayoutParams(layoutParams);
                    holder.label.requestLayout();
                }
            }

            return rowView;
        }
    }

    public String getSelectedItem() {

        if (adapter == null) {
            return "";
        }
        // Past the end, the last row is returned, which is a pad row whenever padding was added.
        if (scrollOffset + visibleCount / 2 < adapter.getCount())
            return adapter.getItem(scrollOffset + visibleCount / 2);
        else
            return adapter.getItem(adapter.getCount() - 1);
    }

    /**
     * Subtracting visibleCount / 2 removes the leading pad rows, so the first item is index 0.
     * With padFirst and other than 7 rows, 2 - 1 is subtracted, which with visibleCount 3 gives
     * the same index.
     */
    public int getSelectedIndex() {
        if (this.padFirst) {
            if (adapter != null && adapter.getCount() == 7)
                return getCenterPosition() - visibleCount / 2;
            else
                return getCenterPosition() - 2 + 1;
        }
        return getCenterPosition() - visibleCount / 2;
    }
}
