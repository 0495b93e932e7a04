/*
 * List adapter for finished orders. Each row is a checked text built from the start time, start
 * and end locations and income through a string resource. In edit mode every row shows a
 * multiple-choice check mark. Ticks live in each order's is_select_delete flag, so they survive
 * scrolling and row recycling. toggleSelection flips one flag and updates the visible row at once,
 * and leaving edit mode clears every flag.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.HistoryOrderInfo;

/** Finished orders: time, route and fee; in edit mode each row can be ticked for deletion. */
public class HistoryOrderAdapter extends BaseAdapter {

    private final Context context;
    private final List<HistoryOrderInfo> orders;
    /**
     * Read only in getView. setEditMode does not call notifyDataSetChanged, so visible rows keep
     * their old check mark until the list redraws.
     */
    private boolean editMode;

    public HistoryOrderAdapter(Context context, List<HistoryOrderInfo> orders) {
        this.context = context;
        this.orders = orders;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /** Leaving edit mode clears the ticks. */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            for (HistoryOrderInfo order : orders) order.is_select_delete = false;
        }
    }

    public void toggleSelection(int position, View view) {
        // Positions outside the list are ignored.
        if (position < 0 || position >= orders.size()) return;
        HistoryOrderInfo order = orders.get(position);
        order.is_select_delete = !order.is_select_delete;
        // The row view is optional. With null only the flag changes, and the row shows it on its
        // next getView.
        CheckedTextView text = view == null ? null : (CheckedTextView) view.findViewById(R.id.ui_check_text);
        if (text != null) text.setChecked(order.is_select_delete);
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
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
        HistoryOrderInfo order = orders.get(position);
        CheckedTextView text = (CheckedTextView) convertView.findViewById(R.id.ui_check_text);
        text.setText(context.getString(R.string.ui_history_order, order.start_time, order.location_start,
                order.location_end, order.income));
        if (editMode) {
            // Takes the platform's multiple-choice indicator from the current theme and recycles
            // the typed array right after reading it.
            android.content.res.TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listChoiceIndicatorMultiple});
            text.setCheckMarkDrawable(a.getDrawable(0));
            a.recycle();
        } else {
            text.setCheckMarkDrawable(null);
        }
        // Restores the stored tick on every bind, so a recycled row does not keep the previous
        // order's state.
        text.setChecked(order.is_select_delete);
        return convertView;
    }
}
