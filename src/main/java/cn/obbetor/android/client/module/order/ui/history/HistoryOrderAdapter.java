/*
 * Turns a caller-supplied list of history orders into list rows. It keeps a deletion-selection
 * flag, is_select_delete, on each order object itself, so the caller sees selections by reading
 * the same list it passed in. getView fills a recycled row through HistoryViewHolder and shows the
 * radio button only in select mode. selectAll and deselectAll set every flag and redraw, while
 * toggleItem flips one flag and updates the tapped row's button in place. setSelectMode only
 * stores the mode, so a caller must trigger a redraw for the button visibility to change.
 */
package cn.obbetor.android.client.module.order.ui.history;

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
import cn.obbetor.android.client.beans.HistoryOrderInfo;

import java.util.List;

public class HistoryOrderAdapter extends BaseAdapter {

	private List<HistoryOrderInfo> orders;
	private LayoutInflater inflater;
	/**
	 * Starts false; getView reads it to show or hide the radio button on every row.
	 */
	private Boolean selectMode;

	HistoryOrderAdapter(Context context, List<HistoryOrderInfo> orders) {
		this.inflater = LayoutInflater.from(context);
		this.orders = orders;
		this.selectMode = false;
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as its id, so an id follows the position rather than a particular
		// order.
		return position;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	Boolean isSelectMode() {
		return selectMode;
	}

	/**
	 * An empty list counts as all selected, because the loop never finds an unselected order.
	 */
	boolean isAllSelected() {
		for (HistoryOrderInfo order : orders) {
			if (!order.is_select_delete) {
				return false;
			}
		}
		return true;
	}

	void selectAll() {
		for (HistoryOrderInfo order : orders) {
			order.is_select_delete = true;
		}
		// Redraw so that visible rows pick up the new checked state from the flags.
		notifyDataSetChanged();
	}

	void deselectAll() {
		for (HistoryOrderInfo order : orders) {
			order.is_select_delete = false;
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			HistoryViewHolder viewHolder = null;
			HistoryOrderInfo order = orders.get(position);

			// A new row is inflated and its child views are looked up once; a recycled row reuses
			// the holder stored in its tag.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_order_history, null);
				viewHolder = new HistoryViewHolder();

				viewHolder.startTimeText = (TextView) convertView.findViewById(R.id.tv_start_time);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_order_name);
				viewHolder.goldenText = (TextView) convertView.findViewById(R.id.tv_black_golden);
				viewHolder.statusText = (TextView) convertView.findViewById(R.id.tv_current_order_status);
				viewHolder.startAddressText = (TextView) convertView.findViewById(R.id.tv_start_address);
				viewHolder.checkBox = (RadioButton) convertView.findViewById(R.id.radiobtn_listorder);
				viewHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_detail);
				viewHolder.endAddressText = (TextView) convertView.findViewById(R.id.tv_end_address);

				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (HistoryViewHolder) convertView.getTag();
			}

			// The check box is shown only in select mode; the code below sets its checked
			// state.
			viewHolder.checkBox.setVisibility(selectMode ? View.VISIBLE : View.GONE);

			// Empty or null text is written as "" so that a recycled row never keeps the previous
			// order's text.
			if (!TextUtils.isEmpty(order.title)) {
				viewHolder.nameText.setText(order.title);
			}
			else {
				viewHolder.nameText.setText("");
			}

			if (!TextUtils.isEmpty(order.state)) {
				viewHolder.statusText.setText(order.state);
			}
			else {
				viewHolder.statusText.setText("");
			}

			if (!TextUtils.isEmpty(order.desc)) {
				viewHolder.startTimeText.setText(order.desc);
			}
			else {
				viewHolder.startTimeText.setText("");
			}

			if (!TextUtils.isEmpty(order.begin)) {
				viewHolder.startAddressText.setText(order.begin);
			}
			else {
				viewHolder.startAddressText.setText("");
			}

			if (!TextUtils.isEmpty(order.end)) {
				viewHolder.endAddressText.setText(order.end);
			}
			else {
				viewHolder.endAddressText.setText("");
			}

			// Orders whose type equals this code skip the update, so their row's button keeps
			// whatever checked state the recycled view last had.
			if (!"0000001051582".equals(orders.get(position).type)) {
				if (order.is_select_delete) {
					viewHolder.checkBox.setChecked(true);
				}
				else {
					viewHolder.checkBox.setChecked(false);
				}
			}
		}
		catch (Exception e) {
			// Any exception while binding is printed, and the row is returned as it stands.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Stores the mode only; visible rows keep their old button visibility until the adapter is
	 * redrawn, for example by notifyDataSetChanged.
	 */
	void setSelectMode(Boolean selectMode) {
		this.selectMode = selectMode;
	}

	void toggleItem(int position, View view) {
		// The position is offset by one: position 1 maps to orders.get(0). This lookup runs before
		// the select-mode check and outside the try block, so an out-of-range position such as 0
		// throws even when not in select mode.
		HistoryOrderInfo order = orders.get(position - 1);
		if (selectMode) {
			try {
				// The button is found in the tapped row's view and set directly, so no full redraw
				// is needed.
				RadioButton checkBox = (RadioButton) view.findViewById(R.id.radiobtn_listorder);
				if (order.is_select_delete) {
					checkBox.setChecked(false);
					order.is_select_delete = false;
				}
				else {
					checkBox.setChecked(true);
					order.is_select_delete = true;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Caches a row's child views so that getView looks them up only once per inflated row.
	 */
	static class HistoryViewHolder {
		TextView startTimeText;
		TextView nameText;
		TextView goldenText;
		TextView statusText;
		TextView startAddressText;
		TextView endAddressText;
		RadioButton checkBox;
		LinearLayout detailLayout;
	}
}
