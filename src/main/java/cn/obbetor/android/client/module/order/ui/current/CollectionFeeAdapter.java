/*
 * Feeds a list view with an order's fee lines, one two-text row per fee with its key as the title
 * and its value beside it. The list is held by reference and can be swapped with setData.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.OrderDetailBean;

/** Fee lines of an order (name and amount). */
public class CollectionFeeAdapter extends BaseAdapter {

    private final Context context;
    private List<OrderDetailBean.FeeItem> fees;

    public CollectionFeeAdapter(Context context, List<OrderDetailBean.FeeItem> fees) {
        this.context = context;
        this.fees = fees;
    }

    /**
     * Only swaps the reference; rows already on screen change once the owner calls
     * notifyDataSetChanged.
     */
    public void setData(List<OrderDetailBean.FeeItem> fees) {
        this.fees = fees;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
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
        // A row is inflated only when the list view has none to reuse, and both texts are
        // overwritten on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_two_text, parent, false);
        }
        OrderDetailBean.FeeItem fee = getItem(position);
        ((TextView) convertView.findViewById(R.id.ui_item_title)).setText(fee.key);
        ((TextView) convertView.findViewById(R.id.ui_item_value)).setText(fee.value);
        return convertView;
    }
}
