/*
 * Shows a list of strings in a list view sized to visibleCount rows and snaps the scroll so one
 * row sits in the middle, and that middle row is the selection. The adapter adds visibleCount / 2
 * empty rows at each end, so the top visible row's position equals the selected item's index in
 * the unpadded list. The strings come from setItems or from an XML string array. Row heights are
 * set only once the window first gains focus, when the list's height is known. When a scroll comes
 * to rest, the rest handler picks the nearer row, and PickerViewListview scrolls it to the top and
 * calls the data-changed callback.
 */
package cn.obbetor.android.client.view;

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

public class PickerView extends RelativeLayout {
    //单个条目的高度，取 listview 高度除以可见条目数
    private int itemHeight;

    private Context context;
    private PickerViewListview listView = null;
    private PickerAdapter adapter = null;
    /**
     * Turns true on the first window focus seen while an adapter exists, so the setup in
     * onWindowFocusChanged runs only once.
     */
    private boolean initialized = false;
    private AbsListView.OnScrollListener scrollListener;

    /**
     * Rows shown at once. visibleCount / 2 is both the padding added at each end and the offset
     * from the top row to the selected row.
     */
    private int visibleCount = 3;
    /**
     * Position of the top visible row in the padded adapter. The selected row is selectedPosition
     * + visibleCount / 2.
     */
    private int selectedPosition = 0;
    private int centerIndex;
    private int dividerColor = Color.parseColor("#116b2b66");
    private ArrayList<String> items = null;
    /**
     * Every non-empty list passed to setItems is appended here, and this code never clears it.
     */
    private ArrayList<String> allItems = new ArrayList<>();
    /**
     * Affects only the arithmetic in getRealIndex.
     */
    private boolean extraItemEnabled = false;


    public PickerView(Context context) {
        super(context);
        init(context);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.PickerView);

        // Attribute index values follow the order of the PickerView styleable: 0 is a string-array
        // resource, 1 is a color string for dividerColor, and 2 is the visible row count with 5 as
        // the getInt default. Items are read before init so init can load them.
        int n = style.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = style.getIndex(i);
            switch (attr) {
                case 0:
                    String[] array = getResources().getStringArray(style.getResourceId(attr, 0));
                    items = new ArrayList<>(Arrays.asList(array));

                    break;
                case 1:
                    dividerColor = Color.parseColor(style.getString(attr));
                    break;
                case 2:
                    visibleCount = style.getInt(attr, 5);
                    break;


            }
        }

        style.recycle();
        init(context);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This constructor reads no attributes, so items stays null and only setItems fills the
        // list.
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.picker_view_old, this, true);
        listView = (PickerViewListview) this.findViewById(R.id.listview);

        // Items from XML load with the default font size (-1).
        if (items != null) {
            setItems(items, -1);
        }

        scrollListener = new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {

                    View firstView = view.getChildAt(0);

                    if (firstView != null) {
                        // When scrolling stops, the first visible row is the candidate. If less
                        // than half of it is on screen, the next row is taken instead: a 60 px row
                        // showing 20 px (under 30) moves on. Either way, scrollToCenter brings the
                        // chosen row to the top.
                        selectedPosition = listView.getFirstVisiblePosition();

                        Rect bounds = new Rect(0, 0, firstView.getWidth(), firstView.getHeight());
                        double tmp = firstView.getHeight();
                        double d = tmp * 1.0;

                        view.getChildVisibleRect(firstView, bounds, null);


                        // (int) d / 2 casts before dividing, so a 61 px row compares against 30.
                        if (Math.abs(bounds.height()) < (int) d / 2) {
                            selectedPosition++;
                            listView.scrollToCenter(listView, selectedPosition);
                        } else {
                            listView.scrollToCenter(listView, selectedPosition);
                        }
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
        // Registered here only as the listener to restore. It is attached to the list in
        // onWindowFocusChanged.
        listView.setUserScrollListener(scrollListener);
    }

    public void setCallback(PickerViewListview.DataChangedCallback callback) {
        this.listView.setCallback(callback);
    }


    /**
     * Puts row item at the top, which centers original item index item because padding shifts rows
     * by visibleCount / 2. With visibleCount 3 and rows ["", a, b, c, ""], selectItem(1) centers
     * b.
     */
    public void selectItem(int item) {
        listView.setSelection(item);
        selectedPosition = item;
    }


    /**
     * An empty list is ignored. The first call builds the adapter with an optional font size,
     * where -1 keeps the layout's size. Later calls swap the rows, re-pad them and try to keep the
     * same text selected, falling back to the first item.
     */
    public void setItems(ArrayList<String> items, int fontSize) {
        if (items.size() == 0) {
            return;
        }

        allItems.addAll(items);

        if (adapter == null) {
            adapter = new PickerAdapter(context, R.layout.list_item, items);
            if (fontSize != -1) {
                adapter.setTextSize(fontSize);
            }

            if (listView != null) {
                adapter.padItems(visibleCount / 2);
                listView.setAdapter(adapter);

            }
            listView.setSelection(0);
        } else {
            // The selected text must be read before replaceItems, which changes what the old
            // position points to.
            String str = getSelectedItem();
            adapter.replaceItems(items);
            adapter.padItems(visibleCount / 2);
            adapter.notifyDataSetChanged();
            // indexOf runs on the unpadded list, whose index is exactly the top-row position that
            // centers that item.
            int oldSelect = items.indexOf(str);
            if(oldSelect < 0){
                oldSelect = 0;
            }

            listView.setSelection(oldSelect);
            selectedPosition = oldSelect;
            // Only the replace path fires the callback here; the first load does not.
            if (listView.callback != null) {
                listView.callback.onDataChanged();
            }
        }
    }

    /**
     * Returns the middle row's text, or an empty string when there is no adapter. Past the end it
     * falls back to the last row, which is padding when visibleCount is 2 or more.
     */
    public String getSelectedItem() {
        String str = "";
        if (adapter == null) {
            return str;
        } else if (selectedPosition + visibleCount / 2 >= adapter.getCount()) {
            str = adapter.getText(adapter.getCount() - 1);
        } else {
            str = adapter.getText(selectedPosition + visibleCount / 2);
        }
        return str;
    }

    /**
     * Index of the middle row in the padded adapter, not in the caller's list, or 0 with no
     * adapter. getRealIndex removes the padding.
     */
    public int getSelectedIndex() {
        int index = 0;
        if (adapter == null) {
            return index;
        } else {
            index = selectedPosition + visibleCount / 2;
            return index;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!initialized && adapter != null) {
            initialized = true;
            itemHeight = listView.getHeight() / visibleCount;
            centerIndex = visibleCount / 2;
            listView.setAdapter(adapter);
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            selectedPosition = 0;
            listView.setOnScrollListener(scrollListener);
        }
    }

    /**
     * Keeps its own copy of the strings, including padding, and serves the count, text and row
     * views from it.
     */
    private class PickerAdapter extends ArrayAdapter {
        private ArrayList<String> items = new ArrayList<String>();
        private int textSize = -1;

        public PickerAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            if (objects != null) {
                items.addAll(objects);
            }
        }

        public void replaceItems(ArrayList<String> newItems) {
            items.clear();
            items.addAll(newItems);
        }

        /**
         * Each pass adds one empty row at both ends, so padSize 1 turns [a, b, c] into ["", a, b,
         * c, ""]. Callers run it after each replaceItems, which drops the old padding.
         */
        public void padItems(int padSize) {
            for (int i = 0; i < padSize; i++) {
                items.add("");
                items.add(0, "");
            }
        }

        public Object getItem(int position) {
            return getText(position);
        }

        public String getText(int position) {
            return items.get(position);
        }

        public void setTextSize(int size) {
            textSize = size;
        }

        public long getItemId(int position) {
            return position;
        }

        public boolean hasStableIds() {
            return true;
        }

        public int getCount() {
            return items.size();
        }

        /**
         * Reuses recycled rows through the holder and sets each row's height to itemHeight, so
         * visibleCount rows fill the list.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.item_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                holder.textView.setText("" + items.get(position));
                if (textSize != -1) {
                    // A given font size is halved and applied in sp, e.g. 28 gives 14 sp.
                    holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize/2);
                }
                if (holder.textView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLP = (ViewGroup.MarginLayoutParams) holder.textView.getLayoutParams();
                    marginLP.height = itemHeight;//listview.getHeight() / visibleCount
                    holder.textView.setLayoutParams(marginLP);
                    holder.textView.requestLayout();
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView textView;
        }
    }

    public int getRealIndex() {
        // The padding of visibleCount / 2 rows is removed. For example, with
        // visibleCount 5 and top row 1, the selected index is 3 and this returns 1. With the extra
        // item and other than 7 rows, 2 - 1 is subtracted, so with visibleCount 3 the first item
        // is 0.
        return extraItemEnabled ? (adapter.getCount() == 7 ? getSelectedIndex() - visibleCount / 2 : getSelectedIndex() - 2 + 1) : getSelectedIndex() - visibleCount / 2;

    }

    public void setExtraItemEnabled(boolean enable){
        extraItemEnabled = enable;
    }


}
