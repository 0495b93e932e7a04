/*
 * Lets the user pick a city and returns it to the calling activity as the "city" extra with
 * RESULT_OK. On creation it shows the current city from ApplicationStatusManager and fetches the
 * list through CityApi. Only a successful fetch fills the shared `cities` list and attaches the
 * adapter that renders it. A non-empty "from" extra turns the screen into a read-only list: the
 * current-city row is hidden and list taps do nothing.
 */
package cn.obbetor.android.client.activity.order;

import cn.obbetor.android.client.data.ApplicationStatusManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.model.beans.CityInfo;
import cn.obbetor.android.client.data.api.CityApi;
import cn.obbetor.android.client.util.callback.ConfigCallback;

import java.util.ArrayList;
import java.util.List;

public class CitySelectorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private TextView cityNameView;
	private ListView cityListView;
	
	private CityListAdapter cityAdapter;
	/**
	 * Backing data for both the adapter and onItemClick; list positions index straight into it,
	 * and it is replaced only when a fetch succeeds.
	 */
	private ArrayList<CityInfo> cities = new ArrayList<CityInfo>();

	private LinearLayout currentCityLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_city_selector);
		setTopTopic(getString(R.string.select_city));
		setBtnText("", "");
		setLeftBtnBak(R.drawable.btn_title_back);
		cityNameView = (TextView) findViewById(R.id.curr_city_name);
		cityNameView.setText(ApplicationStatusManager.getCurrentAddress().getCity());
		cityListView = (ListView) findViewById(R.id.city_listview);

		currentCityLayout = (LinearLayout)findViewById(R.id.layout_cur_city);
		currentCityLayout.setOnClickListener(this);

		// 带有 from 参数时只展示城市列表，不可选择
		try {
			String from = getIntent().getStringExtra("from"); // 跳转参数
			if (TextUtils.isEmpty(from)) {
				cityListView.setOnItemClickListener(this);
			} else {
				currentCityLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			cityListView.setOnItemClickListener(this);
		}
		
		// The adapter is created here but attached only after a successful load, so the list stays
		// empty until then.
		cityAdapter = new CityListAdapter(this);
		loadCities();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position maps directly to `cities` because the adapter's count is cities.size().
		finishWithCity(cities.get(position).getName());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_cur_city:
			String currentCity = ApplicationStatusManager.getCurrentAddress().getCity();
			// Splitting on "市" drops the city suffix before returning, e.g. "北京市" gives ["北京"]; a
			// name without the suffix comes back whole as array[0].
			String[] array = currentCity.split("市");
			if(array != null){
				finishWithCity(array[0]);
			}
			break;
		
		case R.id.btnLeft:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Puts the city name in the "city" extra, marks the result OK and closes, so the caller
	 * receives it in its activity-result callback.
	 */
	private void finishWithCity(String city) {
		Intent intent = new Intent();
		intent.putExtra("city", city);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Reports a cancelled result so the caller sees no city when the user backs out.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
	
	class CityListAdapter extends BaseAdapter {
		
		LayoutInflater inflater;
		
		public CityListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
			// Standard view-holder reuse: a new row is inflated only when no recycled view is
			// supplied, and the holder stored in its tag avoids repeated findViewById calls.
			CityViewHolder holder = null;
			if (convertView == null) {
				holder = new CityViewHolder();
				convertView = inflater.inflate(R.layout.item_city_list, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.text_city_name);
				convertView.setTag(holder);
			} else {
				holder = (CityViewHolder) convertView.getTag();
			}
			holder.nameView.setText(cities.get(position).getName());
			return convertView;
		}
	}

	static class CityViewHolder {
		TextView nameView;
	}
	
	private void loadCities() {
		showWaiting(getString(R.string.default_waiting));
		CityApi.fetchCities(new ConfigCallback<Integer, List<CityInfo>, String>() {
			@Override
			public void onResult(Integer status, List<CityInfo> cityInfos, String message) {
				// Hidden before either branch so the waiting indicator never outlives the request.
				hideWaiting();
				// Status 0 means success: the old list is replaced in place and the adapter
				// (re)attached; any other status shows the returned message and leaves the list as
				// it was.
				if (status == 0) {
					cities.clear();
					cities.addAll(cityInfos);
					cityListView.setAdapter(cityAdapter);
				} else {
					ToastUtil2.show(CitySelectorActivity.this, message);
				}
			}
		});
	}
	
}
