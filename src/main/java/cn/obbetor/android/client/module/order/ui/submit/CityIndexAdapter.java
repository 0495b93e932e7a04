/*
 * Adapter for a city list grouped by letter, where each CityItem is drawn either as a plain city
 * row or as a catalog header. getView reuses rows through a holder kept in the view tag. It hides
 * every part first, then shows only the title for items with a non-empty index, and otherwise the
 * catalog header, with a star when hot is "1". positionOf turns an index key into a list position.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.model.net.CityItem;

import java.util.List;

/**
 * 按字母分组列表适配器
 * 
 */
public class CityIndexAdapter extends BaseAdapter {
	/**
	 * Holds the cached views of one row, so findViewById runs only when a row is first inflated.
	 */
	static final class CityIndexViewHolder {
		TextView titleText;
		TextView catalogText;
		ImageView starView;
		LinearLayout catalogLayout;
	}

	private Context context;

	private List<CityItem> cities = null;

	public CityIndexAdapter(Context context, List<CityItem> cities) {
		this.context = context;
		this.cities = cities;
	}

	/**
	 * A linear scan that compares each upper-cased name with the key and returns the first match,
	 * or -1. For example, key "B" matches a city named "b". The ★ key returns 0 on the first pass,
	 * but only when the list is non-empty; an empty list gives -1 for any key.
	 */
	int positionOf(String key) {
		int count = cities.size();
		for (int i = 0; i < count; i++) {
			if ("★".equals(key)) {
				return 0;
			} else if (cities.get(i).getName().toUpperCase().equals(key)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityIndexViewHolder holder = null;
		CityItem cityItem = cities.get(position);
		if (convertView == null) {
			holder = new CityIndexViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item,
					null);
			holder.titleText = (TextView) convertView.findViewById(R.id.title);
			holder.catalogText = (TextView) convertView
					.findViewById(R.id.catalog);
			holder.catalogLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_catalog);
			holder.starView = (ImageView) convertView
					.findViewById(R.id.iv_catalog_star);

			convertView.setTag(holder);
		} else {
			holder = (CityIndexViewHolder) convertView.getTag();
		}

		// 此处要先隐藏目录
		holder.catalogText.setVisibility(View.GONE);
		// Every part is hidden first because a recycled row may still show the parts of the item
		// it held before.
		holder.titleText.setVisibility(View.GONE);
		holder.catalogLayout.setVisibility(View.GONE);
		holder.starView.setVisibility(View.GONE);
		// A non-empty index marks an ordinary city row, so only its title is shown.
		if (!TextUtils.isEmpty(cityItem.getIndex())) {
			holder.catalogLayout.setVisibility(View.GONE);
			holder.catalogText.setVisibility(View.GONE);
			holder.titleText.setText(cityItem.getName());
			holder.titleText.setVisibility(View.VISIBLE);
		} else {

			// For header rows, hot equal to "1" adds the star icon. Any other value, including an
			// empty one, leaves the star hidden.
			if (!TextUtils.isEmpty(cityItem.getHot())
					&& cityItem.getHot().equals("1")) {
				holder.starView.setVisibility(View.VISIBLE);
				holder.catalogLayout.setVisibility(View.VISIBLE);
				holder.catalogText.setText(cityItem.getName());
				holder.catalogText.setVisibility(View.VISIBLE);
				holder.titleText.setVisibility(View.GONE);
			} else {
				holder.starView.setVisibility(View.GONE);
				holder.catalogLayout.setVisibility(View.VISIBLE);
				holder.catalogText.setText(cityItem.getName());
				holder.catalogText.setVisibility(View.VISIBLE);
				holder.titleText.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

}
