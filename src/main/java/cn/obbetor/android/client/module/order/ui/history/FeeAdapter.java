/*
 * Binds a list of fee items to list rows, each showing an item's key in the left text view and its
 * value in the right one. Rows are inflated once and then reused through a view holder kept as the
 * row's tag, so getView looks up the two text views only for newly inflated rows.
 */
package cn.obbetor.android.client.module.order.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.model.beans.OrderDetailBean;

import java.util.List;

public class FeeAdapter extends BaseAdapter {

    private Logger logger = Logger.create("HistoryOrderDetailFeeAdapter");

    private LayoutInflater inflater;

    private List<OrderDetailBean.FeeItem> fees;

    public FeeAdapter(Context context, List<OrderDetailBean.FeeItem> fees) {
        inflater = LayoutInflater.from(context);
        this.fees = fees;
        logger.debug("data = " + fees);
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row and never reads the
        // null list.
        return fees == null ? 0 : fees.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeeViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_history_order_detail_fee, null);
            holder = new FeeViewHolder();
            holder.feeLeft = convertView.findViewById(R.id.tv_fee_left);
            holder.feeRight = convertView.findViewById(R.id.tv_fee_right);
            // Keeping the holder as the tag lets a reused row skip both findViewById lookups on
            // later calls.
            convertView.setTag(holder);
        } else {
            holder = (FeeViewHolder) convertView.getTag();
        }
        logger.debug("position = " + position + ", " + fees.get(position).toString());
        OrderDetailBean.FeeItem item = fees.get(position);
        holder.feeLeft.setText(item.key);
        holder.feeRight.setText(item.value);
        return convertView;
    }

    public static class FeeViewHolder {
        TextView feeLeft;
        TextView feeRight;
    }
}
