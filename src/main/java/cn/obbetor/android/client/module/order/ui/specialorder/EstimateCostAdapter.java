/*
 * Feeds a list view one cell per estimate option and tracks which cell is selected. setCosts
 * copies the caller's list into the adapter's own list and triggers a redraw. getView then styles
 * each recycled cell by whether it is selected and whether its channel matches the special-price
 * order type, and formats the fee text. selectPosition and getSelectedCost read and move the
 * shared selectedIndex, and the special-price helpers scan the same list.
 */
package cn.obbetor.android.client.module.order.ui.specialorder;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ScreenUtil3;
import cn.obbetor.android.client.util.SpanBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the row of estimate options. selectedIndex starts at 0, and setCosts moves it back
 * to 0 when it points past the new list.
 */
public class EstimateCostAdapter extends BaseAdapter {
	/**
	 * Owned list that setCosts clears and refills by copying elements, so later changes to the
	 * caller's list object do not reach the adapter.
	 */
	private List<EstimateCost> costs = new ArrayList<EstimateCost>();
	private LayoutInflater inflater;
	/**
	 * Position in costs of the highlighted cell; getView compares it with each position and
	 * getSelectedCost reads it.
	 */
	private int selectedIndex;
	private Context context;

	EstimateCostAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	void setCosts(List<EstimateCost> costs) {
		this.costs.clear();
		this.costs.addAll(costs);
		// Keeps the selection in range when the list shrinks, e.g. index 3 with a new two-entry
		// list becomes 0; an index still in range is kept even if it now points at a different
		// entry.
		if (selectedIndex >= this.costs.size()) {
			selectedIndex = 0;
		}
		notifyDataSetChanged();
	}

	/**
	 * Requires a special-price entry to exist: with none, findSpecialPriceIndex gives -1 and the
	 * list lookup throws.
	 */
	EstimateCost getSpecialPriceCost() {
		int i = findSpecialPriceIndex();
		return costs.get(i);
	}

	/**
	 * Returns the first entry whose channel equals the special-price code, whatever its
	 * cost_state, or -1 when none matches or the list is empty.
	 */
	int findSpecialPriceIndex() {
		if (!costs.isEmpty()) {
			for (int i = 0; i < costs.size(); i++) {
				EstimateCost cost = costs.get(i);
				if (OrderType.SpecialPrice.getCode().equals(cost.channel)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Unlike findSpecialPriceIndex, an entry counts only when its cost_state is also 1.
	 */
	boolean hasSpecialPriceAvailable() {
		if (!costs.isEmpty()) {
			for (int i = 0; i < costs.size(); i++) {
				EstimateCost cost = costs.get(i);
				if (OrderType.SpecialPrice.getCode().equals(cost.channel) && cost.cost_state == 1) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return costs.size();
	}

	@Override
	public Object getItem(int position) {
		return costs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only for a newly inflated cell; a recycled cell reuses the
		// holder stored as its tag.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_special_order_noresponse, parent, false);
			holder = new ViewHolder();
			holder.rootView = convertView.findViewById(R.id.rlRoot);
			holder.tagView = (TextView) convertView.findViewById(R.id.tv_tag);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
			holder.triangleView = (ImageView) convertView.findViewById(R.id.iv_triangle);
			holder.specialLayer = convertView.findViewById(R.id.rl_special_layer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/** 多个条目时按条目数平分宽度 */
		if (costs.size() > 1) {
			// Splits the screen width less 15dp evenly, e.g. 1080px less 45px at density 3 over
			// three entries gives 345px each; a single entry keeps its layout width.
			int width = ScreenUtil3.getScreenWidth() - DensityUtil.dp2px(context, 15f);
			width /= costs.size();
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.rootView.getLayoutParams();
			params.width = width;
			holder.rootView.setLayoutParams(params);
		}

		EstimateCost cost = costs.get(position);
		/** 光标所在条目样式 */
		if (selectedIndex == position) {
			if (isSpecialPrice(cost)) {
				if (cost.cost_state == 1) {
					holder.specialLayer.setBackgroundResource(R.color.color_30_layer);
				} else {
					holder.specialLayer.setBackgroundResource(R.color.white_50);
				}
				holder.tagView.setBackgroundResource(R.drawable.special_tip_black);
				holder.tagView.setTextColor(context.getResources().getColor(R.color.color_d9c68a));
			}
			holder.priceView.setTextColor(context.getResources().getColor(R.color.color_19191A));
			holder.triangleView.setVisibility(View.VISIBLE);
			holder.specialLayer.setVisibility(View.GONE);
		} else { /** 非光标所在条目样式 */
			// Unselected cell: position 0 gets bg_r_estimate and later positions bg_l_estimate,
			// with dimmer colours and a visible special layer whose shade depends on cost_state.
			if (position == 0) {
				holder.rootView.setBackgroundResource(R.drawable.bg_r_estimate);
			} else {
				holder.rootView.setBackgroundResource(R.drawable.bg_l_estimate);
			}
			if (isSpecialPrice(cost)) {
				holder.tagView.setBackgroundResource(R.drawable.special_tip_black_noselect);
				holder.tagView.setTextColor(context.getResources().getColor(R.color.color_b3d9c68a));
				if (cost.cost_state == 1) {
					holder.specialLayer.setBackgroundResource(R.color.color_30_layer);
				} else {
					holder.specialLayer.setBackgroundResource(R.color.white_50);
				}
			}
			holder.priceView.setTextColor(context.getResources().getColor(R.color.color_b319191A));
			holder.triangleView.setVisibility(View.GONE);
			holder.specialLayer.setVisibility(View.VISIBLE);
		}

		String price = cost.fee + "";
		SpannableString r;
		// One-key fees get a one-character prefix, other channels a three-character prefix; the
		// size-22 bold span starts after the prefix and stops before the string's final character.
		// Only non-one-key channels set the tag text.
		if (OrderType.OneKey.getCode().equals(cost.channel)) {
			String p = "约" + price + context.getString(R.string.yuan);
			r = new SpanBuilder(p).setAbsoluteSize(22, 1, p.length() - 1).setStyle(Typeface.BOLD, 1, p.length() - 1)
					.build();
		} else {
			String s = "一口价" + price + context.getString(R.string.yuan);
			r = new SpanBuilder(s).setAbsoluteSize(22, 3, s.length() - 1).setStyle(Typeface.BOLD, 3, s.length() - 1)
					.build();
			holder.tagView.setText(cost.right_corner);
		}

		holder.priceView.setText(r);
		return convertView;
	}

	/**
	 * Moves the selection only to an entry whose cost_state is 1; any other position leaves it
	 * unchanged. Passing refresh false updates the index without a redraw.
	 */
	void selectPosition(int postion, boolean refresh) {
		if (costs.get(postion).cost_state == 1) {
			selectedIndex = postion;
		}
		if (refresh){
			notifyDataSetChanged();
		}
	}

	/**
	 * Throws on an empty list.
	 */
	EstimateCost getSelectedCost() {
		return costs.get(selectedIndex);
	}

	private boolean isSpecialPrice(EstimateCost cost) {
		return OrderType.SpecialPrice.getCode().equals(cost.channel);
	}

	static class ViewHolder {
		View rootView;
		TextView tagView;
		TextView priceView;
		ImageView triangleView;
		View specialLayer;
	}
}
