/*
 * List adapter for ongoing orders in the shared address row layout. The main line shows the route,
 * and the detail line shows the start time plus the driver name. setOrders replaces the list and
 * refreshes the view, and a null list gives an empty view.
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
import cn.obbetor.android.client.module.order.Order;

/** Ongoing orders above the order history: start time and route, and the driver once one is assigned. */
public class CurrentOrderAdapter extends BaseAdapter {

    private final Context context;
    private List<Order> orders;

    public CurrentOrderAdapter(Context context, List<Order> orders) {
        this.context = context;
        this.orders = orders;
    }

    public void setOrders(List<Order> orders) {
        this.orders = orders;
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.ui_item_address, parent, false);
        }
        Order order = orders.get(position);
        String start = order.startAddress == null ? "" : order.startAddress.getName();
        // Missing addresses become empty names. The arrow and destination are only appended when
        // the end name is non-empty, giving "A → B" or just "A".
        String end = order.endAddress == null ? "" : order.endAddress.getName();
        ((TextView) convertView.findViewById(R.id.ui_address_name)).setText(start + (end.isEmpty() ? "" : " → " + end));
        String detail = order.startTime == null ? "" : order.startTime;
        // The driver's name is added two spaces after the time, only once the order has a driver.
        // A null start time leaves just the name with those two leading spaces.
        if (order.driverName != null) detail += "  " + order.driverName;
        ((TextView) convertView.findViewById(R.id.ui_address_detail)).setText(detail);
        convertView.findViewById(R.id.ui_address_children).setVisibility(View.GONE);
        return convertView;
    }
}
