/*
 * Adapter for search results that shows each CityItem's name in a city_search_result_item row,
 * reusing inflated rows through a holder kept in the view tag.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.net.CityItem;

import java.util.List;

/**
 * 搜索列表适配器
 * 
 */
public class CityListAdapter extends BaseAdapter {

	static class CityListViewHolder {
		private TextView nameView;

	}

	private List<CityItem> cities;
	private Context context;

	/**
	 * Package-private, so only this package creates it. The list is kept by reference, so later
	 * changes to it show after notifyDataSetChanged.
	 */
	CityListAdapter(Context context, List<CityItem> cities) {
		this.context = context;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public CityItem getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityListViewHolder holder = null;
		// Only a new row is inflated and looked up. A recycled row takes its holder from the tag.
		if (convertView == null) {
			holder = new CityListViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.city_search_result_item, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_search_item);

			convertView.setTag(holder);

		} else {
			holder = (CityListViewHolder) convertView.getTag();
		}
		CityItem cityItem = cities.get(position);
		// Reads the name field directly, not through a getter.
		holder.nameView.setText(cityItem.name);
		return convertView;
	}

}
