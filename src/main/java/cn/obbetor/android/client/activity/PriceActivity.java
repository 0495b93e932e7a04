/*
 * Shows the price list for a city. Each resume rebuilds the city button, and unless the city
 * matches lastCityName it clears the screen and starts a request with latitude, longitude and
 * city. The parse runs in onTaskResult: it turns the JSON reply into priceData and posts message 1
 * or an error message, and handlerEDMessage copies priceData into the views. A city name from the
 * intent (on creation or via onNewIntent) goes into naviBar.cityName, which triggers a reload on
 * the next resume when it differs.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.PriceListAdapter;
import cn.obbetor.android.client.data.config.model.MenuItemData;
import cn.obbetor.android.client.data.PriceData;
import cn.obbetor.android.client.inquiry.InquiryBase;
import cn.obbetor.android.client.inquiry.InquiryRequest;
import cn.obbetor.android.client.inquiry.InquiryResponse;
import cn.obbetor.android.client.util.AppUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceActivity extends InquiryBase {
	private final int requestCode = 1;
	private ArrayList priceItems;
	private PriceListAdapter adapter;

	private double latitude;

	private double longitude;

	/**
	 * 标题
	 */
	private TextView titleView;
	private ListView priceListView;
	/**
	 * 信息
	 */
	private TextView noteView;

	// 选择城市按钮
	TextView cityButton;

	/**
	 * City from the last successful reply; onResume compares against it to skip reloading the same
	 * city.
	 */
	private String lastCityName;

	/**
	 * Missing coordinates default to 0.0; the city name is kept only when both naviBar and the
	 * extra are non-null.
	 */
	private void readIntentExtras(Intent intent) {
		if (intent != null) {
			String cityName = intent.getStringExtra("cityname");
			latitude = intent.getDoubleExtra("params_latitude", 0.0);
			longitude = intent.getDoubleExtra("params_longtitude", 0.0);
			if(naviBar!=null){
				if (cityName != null) {
					naviBar.cityName = cityName;
				}
			}
		}

	}

	// 打开城市列表，无网络时提示
	static void showCityList(PriceActivity activity) {
		// Passes the button's current text as "cur_city"; without network only a toast is shown.
		if (AppUtil.isNetworkAvailable(activity)) {
			Intent intent = new Intent(activity, CityListActivity.class);
			intent.putExtra("cur_city", activity.cityButton.getText().toString());
			activity.startActivity(intent);
		} else {
			ToastUtil2.show(activity, R.string.error_network2);
		}
	}

	/**
	 * 设置城市选择按钮
	 */
	private void setupCityButton() {
		if(naviBar!=null){
			// A new layout is inflated on each call and cityButton is replaced with the one from
			// it, so later code updates the button currently shown.
			View navi_price = LayoutInflater.from(this).inflate(
					R.layout.layout_navi_price, null);
			cityButton = (TextView) navi_price.findViewById(R.id.select_city_btn);
			if (cityButton != null) {
				if (TextUtils.isEmpty(naviBar.cityName)) {
					cityButton.setText(R.string.default_choice_tips);
				} else {
					cityButton.setText(naviBar.cityName);
				}
				cityButton.setOnClickListener(new CityButtonListener(this));
			}
			naviBar.setNavibar(navi_price);
		}
		
	}

	private PriceData priceData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price);
		titleView = (TextView) findViewById(R.id.price_title);
		noteView = (TextView) findViewById(R.id.price_note);

		priceListView = (ListView) findViewById(R.id.price_listview);
		priceItems = new ArrayList();
		adapter = new PriceListAdapter(this, priceItems);
		priceListView.setAdapter(adapter);

		readIntentExtras(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		readIntentExtras(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final Object doInBackground(Object... params) {

		// params must be a String array of latitude, longitude and city name, in the order
		// onResume passes them.
		String[] args = (String[]) params;
		Hashtable table = new Hashtable();
		table.put("latitude", args[0]);
		table.put("longitude", args[1]);
		// Hashtable rejects null values, so a null city is sent as an empty string.
		table.put("cityName", args[2] == null ? "" : args[2]);
		table.put("method", "app.price");
		listener = new InquiryRequest(table, 1);

		if (listener != null)
			return listener.execute();

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void handlerEDMessage(Message msg) {

		switch (msg.what) {

		// 数据加载成功
		case 1:

			hideLoading();

			// Storing the reply's city here lets the next onResume skip an unchanged city.
			lastCityName = priceData.getCity();
			naviBar.cityName = lastCityName;
			cityButton.setText(naviBar.cityName);
			titleView.setText(priceData.getTitle());
			noteView.setText(priceData.getNote());

			ArrayList list = priceData.getItems();
			// A null or empty list leaves the current rows as they are.
			if (list != null && list.size() > 0) {
				if (!priceItems.isEmpty())
					priceItems.clear();
				priceItems.addAll(list);
			}
			adapter.notifyDataSetChanged();
			// The list height is recomputed after each data change.
			AppUtil.fitListViewHeight(priceListView);

			break;
		}
	}

	@Override
	protected final void onTaskError(InquiryResponse response) {
		super.onTaskError(response);
		mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
	}

	@Override
	protected final void onTaskResult(Object data) {

		String result = (String) data;

		// The waiting dialog is dismissed before any result check, so it closes on success and on
		// error alike.
		mHandler.sendEmptyMessage(MSG_DISMISS_WAITING);

		if (result == null) {
			mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				String code = json.get("code").toString();

				if ("0".equals(code)) {
					JSONArray priceList = json.getJSONArray("priceList");
					JSONObject item = null;
					priceData = new PriceData();
					// 缓存过期时间
					priceData.setExpireAt(AppUtil.getJsonString(json, "expireAt"));
					// 城市
					priceData.setCity(AppUtil.getJsonString(json, "city"));
					// 标题
					item = priceList.getJSONObject(0);
					// Element 0 of priceList only gives the title; rows start at index 1, so a
					// list of n elements gives n - 1 rows.
					priceData.setTitle(AppUtil.getJsonString(item, "title"));
					ArrayList priceItems = new ArrayList();
					MenuItemData mid = null;
					int len = priceList.length();
					for (int i = 1; i < len; i++) {
						mid = new MenuItemData();
						item = priceList.getJSONObject(i);
						mid.setTitle(AppUtil.getJsonString(item, "title"));
						mid.setDetail(AppUtil.getJsonString(item, "detail"));
						priceItems.add(mid);
					}
					priceData.setItems(priceItems);
					JSONObject memo = json.getJSONObject("memo");
					int total = memo.getInt("total");
					StringBuilder sb = new StringBuilder("");
					// Memo lines are read from keys "1" to total, each followed by a newline:
					// total 2 with "a" and "b" gives "a\nb\n".
					for (int i = 1; i <= total; i++) {
						String iStr = AppUtil.getJsonString(memo, i + "");
						sb.append(iStr).append("\n");
					}
					// 信息
					priceData.setNote(sb.toString());
				} else if ("1".equals(code)) {
					// Codes 1 and 2 both end as MSG_SERVICE_NOT_OPEN and skip the priceData check.
					mHandler.sendEmptyMessage(MSG_SERVICE_NOT_OPEN);
					return;
				} else if ("2".equals(code)) {
					mHandler.sendEmptyMessage(MSG_SERVICE_NOT_OPEN);
					return;
				}

			} catch (Exception e) {
				// A parse error is logged and the partial data is dropped. The priceData check below
				// decides which message is sent.
				e.printStackTrace();
				priceData = null;
			}

			// Other codes leave priceData as onResume cleared it, null, so they are reported as
			// MSG_NETWORK_ERROR.
			if (priceData != null) {
				mHandler.sendEmptyMessage(1);
			} else {
				mHandler.sendEmptyMessage(MSG_NETWORK_ERROR);
			}
		}

	}

	@Override
	protected final String getPageName() {
		return "pricelist";
	}

	@Override
	public final void onNavigationReady() {
		super.onNavigationReady();
		setupCityButton();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupCityButton();
		// A city equal to the last loaded one skips the request, so returning from another screen
		// does not reload.
		if (naviBar.cityName != null && naviBar.cityName.equals(lastCityName)) {
			return;
		}

		if (AppUtil.isNetworkAvailable(this)) {
			mHandler.sendEmptyMessage(MSG_SHOW_WAITING);
			// Old data is cleared first, so a failed reload does not show the previous city's
			// prices.
			priceData = null;
			titleView.setText(getString(R.string.title));
			priceItems.clear();
			adapter.notifyDataSetChanged();
			AppUtil.fitListViewHeight(priceListView);
			start2(new String[]{String.valueOf(latitude), String.valueOf(longitude),
					naviBar.cityName});
		} else {
			mHandler.sendEmptyMessage(MSG_NO_NETWORK);
		}
	}
}
