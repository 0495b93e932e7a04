/*
 * Shows car-wash shops as list rows. The adapter keeps its own list: updateShops empties it,
 * copies in the new entries and redraws. getView reuses inflated rows through CarWashViewHolder.
 * It loads each shop photo with Glide or falls back to a default image, and writes "" for empty
 * text so recycled rows don't keep an earlier shop's fields.
 */
package cn.obbetor.android.client.module.order.ui.packagetime;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obbetor.android.base.BaseApplication;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CarWashAdapter extends BaseAdapter {
	/**
	 * Starts empty and is only refilled through updateShops; the list object itself is never
	 * replaced.
	 */
	private List<ShopInfo> shops = new ArrayList<>();
	private ItemSelectListener itemSelectListener = null;
	private LayoutInflater inflater;
	private Context context;

	public static class CarWashViewHolder {
		TextView nameText;
		TextView addressText;
		TextView timeText;
		TextView distanceText;
		ImageView iconView;
	}

	CarWashAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Copies the entries, so later changes to the passed list don't reach the adapter until the
	 * next call. The argument must not be null, because addAll would throw.
	 */
	public void updateShops(List<ShopInfo> shops) {
		if (this.shops != null) {
			this.shops.clear();
		}
		this.shops.addAll(shops);
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		if (shops == null) {
			return 0;
		}
		return shops.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the ShopInfo; CarWashListActivity.onItemClick
		// reads the shop from its own list instead.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarWashViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_carlist, null);
			viewHolder = new CarWashViewHolder();

			viewHolder.addressText = (TextView) convertView.findViewById(R.id.tv_addr);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CarWashViewHolder) convertView.getTag();
		}

		ShopInfo shop = shops.get(position);
		if (!TextUtils.isEmpty(shop.photo)) {
			// Glide is given the application context, so the load follows the application's
			// lifetime rather than the adapter's context.
			Glide.with(BaseApplication.getGlobalContext()).load(shop.photo).into(viewHolder.iconView);
		} else {
			// Without a photo URL the default image is set, which also replaces an image left over
			// from a recycled row.
			viewHolder.iconView.setImageResource(R.drawable.default_wash);
		}

		if (!TextUtils.isEmpty(shop.name)) {
			viewHolder.nameText.setText(shop.name);
		} else {
			viewHolder.nameText.setText("");
		}

		if (!TextUtils.isEmpty(shop.address)) {
			viewHolder.addressText.setText(shop.address);
		} else {
			viewHolder.addressText.setText("");
		}

		if (!TextUtils.isEmpty(shop.workTime)) {
			viewHolder.timeText.setText(shop.workTime);
		} else {
			viewHolder.timeText.setText("");
		}

		if (!TextUtils.isEmpty(shop.distance)) {
			viewHolder.distanceText.setText(shop.distance);
		} else {
			viewHolder.distanceText.setText("");
		}

		return convertView;
	}

	public void setItemSelectListener(ItemSelectListener listener) {
		this.itemSelectListener = listener;
	}

	public interface ItemSelectListener {
		void onItemSelected(AddressInfo2 addressInfo2);
	}

}
