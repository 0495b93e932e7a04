/*
 * Fills a list with fee rows, each a key text, a value text and a dotted separator. All rows share
 * one look: the highlighted flag given at construction picks blue text and a blue dotted line,
 * otherwise grey text and the plain dotted line. Rows are recycled through a view holder stored in
 * each view's tag, and no row can be clicked.
 */
package cn.obbetor.android.client.module.order.ui.current;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.OrderDetailBean;

import java.util.List;

public class IncomeDetailAdapter extends BaseAdapter {
	private List<OrderDetailBean.FeeItem> feeItems;
	private LayoutInflater inflater;
	private boolean highlighted;

	public IncomeDetailAdapter(Context mContext, List<OrderDetailBean.FeeItem> feeItems, boolean highlighted) {
		this.inflater = LayoutInflater.from(mContext);
		this.feeItems = feeItems;
		this.highlighted = highlighted;
	}

	/**
	 * Only swaps the list reference; rows change on screen once notifyDataSetChanged is called on
	 * this adapter.
	 */
	public void setFeeItems(List<OrderDetailBean.FeeItem> feeItems) {
		this.feeItems = feeItems;
	}

	@Override
	public int getCount() {
		return feeItems.size();
	}

	@Override
	public Object getItem(int position) {
		return feeItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IncomeViewHolder holder;
		// A fresh view gets its three child views looked up once and cached in its tag; a recycled
		// view reuses them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_income_detail, null);
			holder = new IncomeViewHolder();
			holder.keyText = (TextView) convertView.findViewById(R.id.tv_key);
			holder.valueText = (TextView) convertView.findViewById(R.id.tv_value);
			holder.dotLine = convertView.findViewById(R.id.dot_line);
			convertView.setTag(holder);
		} else {
			holder = (IncomeViewHolder) convertView.getTag();
		}
		// Text is rebound on every call, whether the view is new or recycled.
		OrderDetailBean.FeeItem feeItem = feeItems.get(position);
		holder.keyText.setText(feeItem.key);
		holder.valueText.setText(feeItem.value);
		if (highlighted) {
			holder.keyText.setTextColor(convertView.getResources().getColor(R.color.color_09a6ed));
			holder.valueText.setTextColor(convertView.getResources().getColor(R.color.color_09a6ed));
			holder.dotLine.setBackgroundResource(R.drawable.shape_dotted_line_blue);
		} else {
			holder.keyText.setTextColor(convertView.getResources().getColor(R.color.text_color_666));
			holder.valueText.setTextColor(convertView.getResources().getColor(R.color.text_color_666));
			holder.dotLine.setBackgroundResource(R.drawable.shape_dotted_line);
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Returning false for every position makes the rows neither selectable nor clickable.
		return false;
	}

	public static class IncomeViewHolder {
		TextView keyText;
		TextView valueText;
		View dotLine;
	}
}
