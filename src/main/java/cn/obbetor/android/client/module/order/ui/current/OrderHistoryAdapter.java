/*
 * Binds order history rows, choosing the row text by the order's sqStatus. SOUQI rows are filled
 * by order state code, PARK rows from parkOrderData, and all other orders from server-given title,
 * time and status texts. Views are recycled through a holder kept in each view's tag, so any field
 * a branch leaves unset keeps what the previous row wrote. Any exception while binding is printed,
 * and the view is returned as far as it was bound.
 */
package cn.obbetor.android.client.module.order.ui.current;

import cn.obbetor.android.client.shouqi.order.OrderState;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.response.OrderItem;
import cn.obbetor.android.client.util.TimeUtils;

import java.util.List;

public class OrderHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<OrderItem> orders;
	private Context context;

	public OrderHistoryAdapter(Context mContext, List<OrderItem> orders) {
		this.inflater = LayoutInflater.from(mContext);
		this.context = mContext;
		this.orders = orders;
	}

	/**
	 * Replaces the list and calls notifyDataSetChanged, so the list redraws with the new rows
	 * right away.
	 */
	public void setOrders(List<OrderItem> orders) {
		this.orders = orders;
		this.notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			OrderViewHolder holder;
			final OrderItem orderItem = orders.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_order_history, null);
				holder = new OrderViewHolder();
				holder.payAmountText = (TextView) convertView.findViewById(R.id.tv_pay_amount);
				holder.orderNameText = (TextView) convertView.findViewById(R.id.tv_order_name);
				holder.blackGoldenText = (TextView) convertView.findViewById(R.id.tv_black_golden);
				holder.startTimeText = (TextView) convertView.findViewById(R.id.tv_start_time);
				holder.startAddressText = (TextView) convertView.findViewById(R.id.tv_start_address);
				holder.listRadioButton = (RadioButton) convertView.findViewById(R.id.radiobtn_listorder);
				holder.appointmentLayout = (LinearLayout) convertView.findViewById(R.id.ll_appoitment_time);
				holder.endAddressText = (TextView) convertView.findViewById(R.id.tv_end_address);
				holder.statusText = (TextView) convertView.findViewById(R.id.tv_current_order_status);
				holder.appointTimeText = (TextView) convertView.findViewById(R.id.tv_appoint_time);
				convertView.setTag(holder);
			} else {
				holder = (OrderViewHolder) convertView.getTag();
			}

			// The radio button is hidden for every row, whatever the order kind.
			holder.listRadioButton.setVisibility(View.GONE);

			// Every non-PARK row gets the labelled start address here. The branch for other orders
			// below overwrites it with the bare address or a fallback, so the label stays only on
			// SOUQI rows.
			if (!"PARK".equals(orderItem.sqStatus)) {
				holder.startAddressText.setText("出发地：" + orderItem.locationStart);
			}

			// Status is always shown and the pay amount always hidden; no branch below changes
			// either.
			holder.statusText.setVisibility(View.VISIBLE);
			holder.payAmountText.setVisibility(View.GONE);
			// SOUQI rows get a fixed name and a hidden appointment layout. The end address is
			// used, or a fallback text when locationEnd is empty.
			if ("SOUQI".equals(orderItem.sqStatus)) {// 约车订单

				holder.orderNameText.setText("约车");
				holder.appointmentLayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(orderItem.locationEnd)) {
					holder.endAddressText.setText(orderItem.locationEnd);
				} else {
					holder.endAddressText.setText("以实际目的地为准");
				}

				// Each state in this chain formats cachedState as the start time and sets the same
				// dark status color and in-progress status text.
				if (orderItem.orderStateCode == OrderState.BOOKING.getCode()) { // 待接单
					holder.startTimeText.setText(TimeUtils.formatDotDateTime(String.valueOf(orderItem.cachedState)));
					holder.statusText.setTextColor(context.getResources().getColor(R.color.color_19191A));
					holder.appointmentLayout.setVisibility(View.GONE);
					holder.statusText.setText("进行中");
				} else if (orderItem.orderStateCode == OrderState.ACCEPTED.getCode()
						|| orderItem.orderStateCode == OrderState.REASSIGN.getCode()) { // 已接单
					// 已分配
					holder.startTimeText.setText(TimeUtils.formatDotDateTime(orderItem.cachedState));
					holder.statusText.setTextColor(context.getResources().getColor(R.color.color_19191A));
					holder.appointmentLayout.setVisibility(View.GONE);
					holder.statusText.setText("进行中");
				} else if (orderItem.orderStateCode == OrderState.SETOUT.getCode()) { // 已出发
					holder.startTimeText.setText(TimeUtils.formatDotDateTime(orderItem.cachedState));
					holder.statusText.setTextColor(context.getResources().getColor(R.color.color_19191A));
					holder.appointmentLayout.setVisibility(View.GONE);
					holder.statusText.setText("进行中");
				} else if (orderItem.orderStateCode == OrderState.ARRIVING.getCode()) { // 已到达
					holder.startTimeText.setText(TimeUtils.formatDotDateTime(orderItem.cachedState));
					holder.appointmentLayout.setVisibility(View.GONE);
					holder.statusText.setTextColor(context.getResources().getColor(R.color.color_19191A));
					holder.statusText.setText("进行中");
				}

				// This chain runs independently of the one above. It repeats the same setup for
				// IN_PROGRESS and sets the completed text for COMPLETED, ORDER_CANCEL_NOPAY and
				// END_TRIP. A state matched by neither chain keeps the start time, status text and
				// color from the recycled view.
				if (orderItem.orderStateCode == OrderState.IN_PROGRESS.getCode()) {// 进行中
					holder.startTimeText.setText(TimeUtils.formatDotDateTime(orderItem.cachedState));
					holder.statusText.setTextColor(context.getResources().getColor(R.color.color_19191A));
					holder.appointmentLayout.setVisibility(View.GONE);
					holder.statusText.setText("进行中");
				} else if (orderItem.orderStateCode == OrderState.COMPLETED.getCode()
						|| orderItem.orderStateCode == OrderState.ORDER_CANCEL_NOPAY.getCode()
						|| orderItem.orderStateCode == OrderState.END_TRIP.getCode()) { // 已完成
					holder.startTimeText.setText(TimeUtils.formatDotDateTime(orderItem.cachedState));
					holder.statusText.setTextColor(context.getResources().getColor(R.color.color_19191A));
					holder.appointmentLayout.setVisibility(View.GONE);
					holder.statusText.setText("已完成");
				}

			} else if ("PARK".equals(orderItem.sqStatus)) {// 代驾停车费
				// With no parkOrderData, a parking row keeps the name, status, time and end text that
				// the recycled view last held.
				if (orderItem.parkOrderData != null) {
					holder.orderNameText.setText("消费金额: " + orderItem.parkOrderData.fee + "元");
					holder.statusText.setText("进行中");
					// With an empty driverWorkNo, the start time text is left as the recycled view
					// had it.
					if (!TextUtils.isEmpty(orderItem.parkOrderData.driverWorkNo)) {
						holder.startTimeText.setText("司机工号: " + orderItem.parkOrderData.driverWorkNo);
					}
					holder.startAddressText.setText("服务开始: " + orderItem.parkOrderData.createTime);

					// Both branches set the end text color, because the empty case switches to a
					// lighter grey that a recycled view would otherwise keep.
					if (TextUtils.isEmpty(orderItem.parkOrderData.reportTime)) {
						holder.endAddressText.setText("服务完成:");
						holder.endAddressText.setTextColor(context.getResources().getColor(R.color.color_C8C9CC));
					} else {
						holder.endAddressText.setTextColor(context.getResources().getColor(R.color.text_color_FF646566));
						holder.endAddressText.setText("服务完成: " + orderItem.parkOrderData.reportTime);
					}
				}
			} else { // 其他代驾订单

				// Other orders show server-given texts as they are; cachedState is set raw here,
				// not passed through TimeUtils as in the SOUQI branch.
				holder.orderNameText.setText(orderItem.extraTitle);
				holder.startTimeText.setText(orderItem.cachedState);
				// 显示订单状态
				holder.statusText.setText(orderItem.extraText);

				// Empty start or end locations fall back to fixed placeholder texts instead of
				// leaving the recycled text.
				if (!TextUtils.isEmpty(orderItem.locationStart)) {
					holder.startAddressText.setText(orderItem.locationStart);
				} else {
					holder.startAddressText.setText("以实际出发地为准");
				}

				if (!TextUtils.isEmpty(orderItem.locationEnd)) {
					holder.endAddressText.setText(orderItem.locationEnd);
				} else {
					holder.endAddressText.setText("以实际目的地为准");
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Rules are checked in order and the first match wins. An empty orderType gives the instant
	 * name, and SpecialPrice is tested before the status code. An empty status code then gives the
	 * instant name, followed by the GoldPrice check and finally the status codes. For example,
	 * orderType GoldPrice with status "170" ends at the GoldPrice name and never reaches the
	 * 170/173 rule. Status "0", "1", "2" or "5" with a type outside the listed ones sets no name
	 * at all, keeping the old text.
	 */
	private void setOrderNameByType(OrderViewHolder holder, String orderStatusCode, String orderType) {
		if (TextUtils.isEmpty(orderType)) {
			holder.orderNameText.setText("即时代驾");
		} else if (OrderType.SpecialPrice.getCode().equals(orderType)) {
			holder.orderNameText.setText("特惠代驾");
		} else if (TextUtils.isEmpty(orderStatusCode)) {
			holder.orderNameText.setText("即时代驾");
		} else if (OrderType.GoldPrice.getCode().equals(orderType)) {
			holder.orderNameText.setText("金牌代驾");
		} else if ("0".equals(orderStatusCode) || "2".equals(orderStatusCode) || "1".equals(orderStatusCode)
				|| "5".equals(orderStatusCode)) {
			if (OrderType.OneKey.getCode().equals(orderType) || OrderType.Single.getCode().equals(orderType)
					|| OrderType.Multi.getCode().equals(orderType) || OrderType.Remote.getCode().equals(orderType)
					|| OrderType.DriverCreate.getCode().equals(orderType)
					|| OrderType.ServiceCall.getCode().equals(orderType)) {
				holder.orderNameText.setText("即时代驾");
			} else if (OrderType.Appointment.getCode().equals(orderType)) {
				holder.orderNameText.setText("预约代驾");
			}

		} else if ("170".equals(orderStatusCode) || "173".equals(orderStatusCode)) {
			holder.orderNameText.setText("女司机代驾");
		} else if ("60".equals(orderStatusCode) || "61".equals(orderStatusCode)) {
			holder.orderNameText.setText("长途代驾");
		} else {
			holder.orderNameText.setText("即时代驾");
		}

	}

	/**
	 * Cached in each row view's tag by getView, so lookups run only when a view is first inflated.
	 */
	static class OrderViewHolder {
		TextView payAmountText;
		TextView orderNameText;
		TextView blackGoldenText;
		TextView startTimeText;
		TextView startAddressText;
		RadioButton listRadioButton;
		LinearLayout appointmentLayout;
		TextView endAddressText;
		TextView statusText;
		TextView appointTimeText;
	}

}
