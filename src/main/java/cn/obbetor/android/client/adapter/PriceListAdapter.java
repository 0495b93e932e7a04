/*
 * Table adapter for prices that builds each row in code as a horizontal layout of two equal-width
 * text cells, key at the left and value at the right. Two constructors feed the same list of
 * key-value entries. One copies a PriceInfo's map once, and the other wraps a MenuItemData list as
 * a live view. getView builds a row only when there is none to recycle, then sets both cells.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.obbetor.android.client.beans.PriceInfo;
import cn.obbetor.android.client.data.config.model.MenuItemData;

/** The price table: one 41dp row per time range, the range at the left and its price at the right. */
public class PriceListAdapter extends BaseAdapter {
    private static final int ROW_DP = 41;
    private final Context context;
    private final List<Map.Entry<String, String>> rows;

    public PriceListAdapter(Context context, PriceInfo priceInfo) {
        this.context = context;
        // A snapshot of the map's entries in the map's iteration order; entries added to the map
        // later do not appear.
        this.rows = new ArrayList<Map.Entry<String, String>>(priceInfo.getListData().entrySet());
    }

    /** Rows read live from the list (title at the left, detail at the right), so changes show after notifyDataSetChanged. */
    public PriceListAdapter(Context context, final List<MenuItemData> items) {
        this.context = context;
        this.rows = new AbstractList<Map.Entry<String, String>>() {
            public Map.Entry<String, String> get(int i) {
                // A fresh entry is built on each access, so reading row i twice calls getTitle and
                // getDetail twice.
                return new AbstractMap.SimpleEntry<String, String>(items.get(i).getTitle(), items.get(i).getDetail());
            }

            public int size() {
                return items.size();
            }
        };
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Map.Entry<String, String> getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on every recycled view being a row built by this method, which holds
        // because this adapter has a single view type.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            float d = context.getResources().getDisplayMetrics().density;
            row = new LinearLayout(context);
            // The height converts 41dp to pixels. At density 2.0 a row is 82 px tall and the side
            // padding is 30 px.
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (ROW_DP * d)));
            row.setPadding((int) (15 * d), 0, (int) (15 * d), 0);
            // Width 0 with weight 1 on both cells splits the row evenly. getView reads the cells
            // back as children 0 and 1, so this order matters.
            row.addView(cell(Gravity.LEFT), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            row.addView(cell(Gravity.RIGHT), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        Map.Entry<String, String> item = getItem(position);
        ((TextView) row.getChildAt(0)).setText(item.getKey());
        ((TextView) row.getChildAt(1)).setText(item.getValue());
        return row;
    }

    private TextView cell(int gravity) {
        TextView tv = new TextView(context);
        // Horizontal alignment comes from the caller, and the text is always centred vertically in
        // the row.
        tv.setGravity(gravity | Gravity.CENTER_VERTICAL);
        tv.setTextSize(14);
        tv.setTextColor(0xff333333);
        return tv;
    }
}
