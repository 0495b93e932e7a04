/*
 * Feeds a list view with one row per finished order from the caller's list, reading values
 * directly from each HistoryInfo. Rows are built and recycled the same way as the current-order
 * rows: the layout is inflated once, four text views are cached in a HistoryOrderViewHolder stored
 * as the tag, and every field is rewritten on each call. Empty values leave a bare label, and
 * empty times are drawn in a grey colour.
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
import cn.obbetor.android.client.module.park.data.response.HistoryInfo;

import java.util.List;

/**
 * 历史订单
 */
public class HistoryOrderAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Kept by reference and indexed directly by getCount, getItem and getView; any change needs
	 * notifyDataSetChanged.
	 */
	private List<HistoryInfo> history;
	private Context context;

	public HistoryOrderAdapter(Context context, List<HistoryInfo> history) {
		this.inflater = LayoutInflater.from(context);
		this.history = history;
		this.context = context;
	}

	@Override
	public int getCount() {
		return history.size();
	}

	@Override
	public Object getItem(int position) {
		return history.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryOrderViewHolder holder = null;
		if (convertView == null) {
			holder = new HistoryOrderViewHolder();
			convertView = inflater.inflate(R.layout.item_park_order_history, null);

			holder.feeText = (TextView) convertView.findViewById(R.id.tv_order_consume);
			holder.carNoText = (TextView) convertView.findViewById(R.id.tv_car_number);
			holder.startTimeText = (TextView) convertView.findViewById(R.id.tv_start_time);
			holder.endTimeText = (TextView) convertView.findViewById(R.id.tv_end_time);
			convertView.setTag(holder);
		} else {
			holder = (HistoryOrderViewHolder) convertView.getTag();
		}

		HistoryInfo historyInfo = history.get(position);
		// The fee is shown as stored, without the unit suffix used on current-order rows.
		holder.feeText.setText("消费金额: " + historyInfo.totalFee);
		if (!TextUtils.isEmpty(historyInfo.carNo)) {
			holder.carNoText.setText("车牌号码: " + historyInfo.carNo);
		} else {
			// An empty or null plate number still shows the label, so the row keeps its layout.
			holder.carNoText.setText("车牌号码:");
		}
		// Both text and colour are set in each branch because a recycled view keeps the colour of
		// its previous row; an empty start time gives the bare label in grey.
		if (TextUtils.isEmpty(historyInfo.createTime)) {
			holder.startTimeText.setText("服务开始:");
			holder.startTimeText.setTextColor(context.getResources().getColor(R.color.color_C8C9CC));
		} else {
			holder.startTimeText.setTextColor(context.getResources().getColor(R.color.text_color_FF646566));
			holder.startTimeText.setText("服务开始: " + historyInfo.createTime);
		}
		// Same rule as the start time: with no report time the label stands alone in grey,
		// otherwise the normal text colour is restored before the time is shown.
		if (TextUtils.isEmpty(historyInfo.reportTime)) {
			holder.endTimeText.setText("服务结束:");
			holder.endTimeText.setTextColor(context.getResources().getColor(R.color.color_C8C9CC));
		} else {
			holder.endTimeText.setTextColor(context.getResources().getColor(R.color.text_color_FF646566));
			holder.endTimeText.setText("服务结束: " + historyInfo.reportTime);
		}

		return convertView;
	}

	public class HistoryOrderViewHolder {
		TextView feeText;
		TextView carNoText;
		TextView startTimeText;
		TextView endTimeText;
	}

}
