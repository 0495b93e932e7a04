/*
 * Lists the cities fetched from the server and lets the user pick one. onResume starts the
 * background request when the list is empty, and doInBackground sends the "app.city.list" method.
 * onTaskResult parses the JSON reply into cityNames and posts a handler message, and
 * handlerEDMessage then tells the adapter to redraw. Tapping a city hands its name to the price
 * tab and closes this page. The current city passed in the intent is shown above the list, both on
 * creation and on each new intent.
 */
package cn.obbetor.android.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.navigation.TabManager;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.inquiry.InquiryBase;
import cn.obbetor.android.client.inquiry.InquiryRequest;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市列表
 */
public class CityListActivity extends InquiryBase implements AdapterView.OnItemClickListener {

	/**
	 * 支持的城市列表
	 */
	private ListView cityListView;

	/**
	 * 支持的城市列表
	 */
	private ArrayList cityNames = new ArrayList();

	/**
	 * 支持的城市列表Adapter
	 */
	private ArrayAdapter cityAdapter;

	/**
	 * 当前默认城市布局
	 */
	private View currentCityLayout;

	/**
	 * 当前默认城市
	 */
	private String currentCity;

	/**
	 * 当前默认城市 view
	 */
	private TextView currentCityNameView;

	/** 刷新城市列表 */
	private final int messageRefresh = 1;

	/** 城市列表无数据 */
	private final int messageEmpty = 2;

	/**
	 * Shows the "cur_city" extra in the current-city row. The row is hidden when the extra is
	 * missing, empty or equal to the default_choice_tips text, and a null intent leaves the row as
	 * it was.
	 */
	private void showCurrentCity(Intent intent) {
		if (intent == null) {
			return;
		}
		currentCity = intent.getStringExtra("cur_city");
		String notChoice = getString(R.string.default_choice_tips);

		if (!TextUtils.isEmpty(currentCity) && !notChoice.equals(currentCity)) {
			currentCityNameView.setText(currentCity);
			currentCityLayout.setVisibility(View.VISIBLE);
		} else {
			currentCityLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected final Object doInBackground(Object... objs) {
		Hashtable params = new Hashtable();

		String method = "app.city.list";
		params.put("method", method); // 请求方法，方法名
		listener = new InquiryRequest(params, 1);
		return listener != null ? listener.execute() : null;
	}

	@Override
	protected final void handlerEDMessage(Message msg) {
		switch (msg.what) {
		case messageRefresh:
			cityAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void onTaskResult(Object result) {
		String jsonStr = (String) result;
		System.out.println("------------------------>" + jsonStr);
		if (jsonStr == null) {
			mHandler.sendEmptyMessage(messageEmpty);
		} else {
			ArrayList<String> names = null;
			JSONObject jsonObject = null;
			JSONObject cityJSON = null;
			String key = null;
			String name = null;
			int size = 0;
			try {
				names = new ArrayList<String>();
				jsonObject = new JSONObject(jsonStr);
				// Only a "code" of "0" reads cityList, and every non-empty value under its keys
				// becomes a name. With any other code, names stays empty, so the list is cleared
				// and the empty message is posted.
				if ("0".equals(AppUtil.getJsonString(jsonObject, "code"))) {
					cityJSON = jsonObject.getJSONObject("cityList");
					size = cityJSON.length();

					Iterator iterators = cityJSON.keys();
					while (iterators.hasNext()) {
						key = iterators.next().toString();
						name = AppUtil.getJsonString(cityJSON, String.valueOf(key));
						if (!TextUtils.isEmpty(name)) {
							names.add(name);
						}
					}// end while
				}// end if
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// cityNames is the adapter's own backing list, so it is cleared and refilled in place
			// rather than replaced. Names collected before a JSONException are still kept and
			// shown.
			if (names != null && names.size() > 0) {
				if (!cityNames.isEmpty()) {
					cityNames.clear();
				}
				cityNames.addAll(names);
				mHandler.sendEmptyMessage(messageRefresh);

			} else {
				if (!cityNames.isEmpty()) {
					cityNames.clear();
				}
				mHandler.sendEmptyMessage(messageEmpty);
			}
		}// end main if
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setView(R.layout.city_list); // 界面View
		btnLeft.setVisibility(View.VISIBLE); // 设置后退按钮
		btnRight.setVisibility(View.GONE); // 设置完成按钮
		this.setTopTopic(getString(R.string.city_list)); // 设置标题
		this.setTopLineVisible(false);

		// 当前默认城市
		currentCityLayout = findViewById(R.id.layout_cur_city);
		currentCityNameView = (TextView) findViewById(R.id.curr_city_name);

		// 支持的城市列表
		cityListView = (ListView) findViewById(R.id.city_listview);
		cityListView.setOnItemClickListener(this);

		currentCityNameView.setOnClickListener(new CityNameClickListener(this));

		// 设置Adapter 无数据
		cityAdapter = new ArrayAdapter(this, R.layout.simple_list_item_1, cityNames);
		cityListView.setAdapter(cityAdapter);

		showCurrentCity(this.getIntent());
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		TabManager.reset();

		// The adapter shows cityNames in order, so position indexes straight into it and the
		// tapped row's text becomes the "cityname" extra.
		String value = (String) cityNames.get(position);
		Intent intent = new Intent(this, PriceActivity.class);
		intent.putExtra("cityname", value);
		TabManager.switchTab("tab_price", intent);
		this.finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showCurrentCity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetches only while the list is empty, so a loaded list is not requested again on return.
		// An empty or failed result is retried on each resume.
		if (cityNames.isEmpty()) {
			start2(new Void[0]);
		}
	}
}
