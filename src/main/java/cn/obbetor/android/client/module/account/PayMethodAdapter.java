/*
 * Holds payment channels as OrderFeeItem. Selection lives in each item's selected field rather
 * than in the adapter, so clearSelection and getSelectedItem work on the items themselves. Neither
 * setData nor clearSelection notifies, so the caller must call notifyDataSetChanged to redraw.
 */
package cn.obbetor.android.client.module.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.data.core.model.OrderFeeItem;

/** Payment channels to recharge with; the selected one has selected == 1. */
public class PayMethodAdapter extends BaseAdapter {

    private final Context context;
    private List<OrderFeeItem> items;

    public PayMethodAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<OrderFeeItem> items) {
        this.items = items;
    }

    public void clearSelection() {
        if (items == null) return;
        // Only resets the fields; rows still show old checks until the list redraws.
        for (OrderFeeItem item : items) item.selected = 0;
    }

    public OrderFeeItem getSelectedItem() {
        if (items != null) {
            for (OrderFeeItem item : items) {
                // Returns the first item with selected == 1. If several are marked, later ones are
                // ignored; with none marked or no data it returns null.
                if (item.selected == 1) return item;
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_check_text, parent, false);
        }
        OrderFeeItem item = items.get(position);
        CheckedTextView text = (CheckedTextView) convertView.findViewById(R.id.ui_check_text);
        text.setText(item.name);
        // The check is reapplied on every bind because recycled rows would otherwise keep the
        // previous item's state.
        text.setChecked(item.selected == 1);
        return convertView;
    }
}
