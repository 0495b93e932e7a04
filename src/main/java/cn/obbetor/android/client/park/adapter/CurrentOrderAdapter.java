/*
 * Feeds a list view with one row per in-progress order from the caller's list, reading every
 * displayed value from each order's nested data object. The row layout is inflated only when no
 * recycled view is offered, and its five text views are cached in a CurrentOrderViewHolder kept as
 * the view's tag. Every field is then rewritten on each call, so a reused row keeps nothing from
 * the order it showed before.
 */
package cn.obbetor.android.client.park.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.module.park.data.response.OrderInfo;

import java.util.List;

/**
 * 当前订单
 */
public class CurrentOrderAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Kept by reference; getCount, getItem and getView index straight into it, so after changing
	 * it the caller needs notifyDataSetChanged before the list is redrawn.
	 */
	private List<OrderInfo> orders;

	public CurrentOrderAdapter(Context context, List<OrderInfo> orders) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so an order's id changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CurrentOrderViewHolder holder = null;
		if (convertView == null) {
			holder = new CurrentOrderViewHolder();
			convertView = inflater.inflate(R.layout.item_park_order_current, null);

			holder.feeText = (TextView) convertView.findViewById(R.id.tv_order_consume);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_current_order_status);
			holder.driverNumberText = (TextView) convertView.findViewById(R.id.tv_driver_number);
			holder.startTimeText = (TextView) convertView.findViewById(R.id.tv_start_time);
			holder.endTimeText = (TextView) convertView.findViewById(R.id.tv_end_time);

			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set in the first branch, so the cast holds
			// while only this adapter supplies the list's views.
			holder = (CurrentOrderViewHolder) convertView.getTag();
		}

		OrderInfo.OrderData data = orders.get(position).data;
		holder.feeText.setText("消费金额: " + data.fee + "元");
		// The status text is the same for every row and does not depend on the order's data.
		holder.statusText.setText("进行中");
		if (!TextUtils.isEmpty(data.driverWorkNo)) {
			holder.driverNumberText.setText("司机工号: " + data.driverWorkNo);
		} else {
			// Cleared explicitly so a recycled row does not keep the driver number of the order it
			// showed before.
			holder.driverNumberText.setText("");
		}
		holder.startTimeText.setText("服务开始: " + data.createTime);
		// With no report time only the bare label is shown, in the grey colour; the colour is set
		// in both branches because a recycled view keeps whatever colour it was last given.
		if (TextUtils.isEmpty(data.reportTime)) {
			holder.endTimeText.setText("服务完成:");
			holder.endTimeText.setTextColor(context.getResources().getColor(R.color.color_C8C9CC));
		} else {
			holder.endTimeText.setTextColor(context.getResources().getColor(R.color.text_color_FF646566));
			holder.endTimeText.setText("服务完成: " + data.reportTime);
		}

		return convertView;
	}

	public class CurrentOrderViewHolder {
		TextView feeText;
		TextView statusText;
		TextView driverNumberText;
		TextView startTimeText;
		TextView endTimeText;
	}

}
