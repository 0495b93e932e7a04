/*
 * List adapter for an order's fee lines, showing each item's key at the left and its value at the
 * right of the fee row layout. A flag fixed at construction decides whether values are drawn in
 * orange for settle lines.
 */
package cn.obbetor.android.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.beans.OrderDetailBean;

/** Fee lines (name, amount) of an order; settle lines (deductions) show their amount in orange. */
public class FeeItemAdapter extends BaseAdapter {
    private final Context context;
    private final List<OrderDetailBean.FeeItem> fees;
    /**
     * Set once per adapter, so one adapter lists either plain fee lines or settle lines.
     */
    private final boolean settle;

    public FeeItemAdapter(Context context, List<OrderDetailBean.FeeItem> fees, boolean settle) {
        this.context = context;
        this.fees = fees;
        this.settle = settle;
    }

    @Override
    public int getCount() {
        return fees == null ? 0 : fees.size();
    }

    @Override
    public OrderDetailBean.FeeItem getItem(int position) {
        return fees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_order_detail_fee, parent, false);
        }
        OrderDetailBean.FeeItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_fee_left)).setText(item.key);
        TextView value = (TextView) convertView.findViewById(R.id.tv_fee_right);
        value.setText(item.value);
        // The colour is only ever set to orange. Because settle is fixed per adapter, every row of
        // one adapter is treated the same, and plain lines keep the layout's own colour.
        if (settle) value.setTextColor(context.getResources().getColor(R.color.orange));
        return convertView;
    }
}
