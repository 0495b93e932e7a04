/*
 * Lets the user pick a city and returns it, either at once or after a further address step. The
 * launcher passes a FromMode extra, and readIntent must run before loadCities, which branches on
 * it. Start-address mode fetches the opened cities from the server each time. Destination mode
 * uses the shared CityCache and fetches all cities only when the cache is empty, storing them
 * there. A tapped city in start mode is returned at once as cityId and cityName; in destination
 * mode it opens the address editor for that city, and the editor's OK result is passed on
 * unchanged as this screen's result.
 */
package cn.obbetor.android.client.activity.citychoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.CityListAdapter;
import cn.obbetor.android.client.beans.Address;
import cn.obbetor.android.client.data.api.ApiClient;
import cn.obbetor.android.client.controller.AsyncCallback;
import cn.obbetor.android.client.manager.CityCache;
import cn.obbetor.android.client.manager.LocationHelper;
import cn.obbetor.android.client.constants.types.BusinessType;
import cn.obbetor.android.client.constants.types.ServiceType;
import cn.obbetor.android.client.model.net.CityListResponse;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.order.edit.EditAddressActivity;
import cn.obbetor.android.client.ui.order.edit.EditAddressWithCityActivity;
import cn.obbetor.android.client.view.SideBar;

/**
 * 城市选择
 * 
 * 
 */
@ViewMapping(R.layout.activity_city_choice)
public class CityChoiceActivity extends BaseActivity {

	/**
	 * 城市列表
	 */
	@ViewMapping(R.id.country_lvcountry)
	private ListView cityListView;
	/**
	 * 城市列表侧边栏
	 */
	@ViewMapping(R.id.sidrbar)
	private SideBar sideBar;

	@ViewMapping(R.id.current_city)
	private TextView currentCityText;

	private CityListAdapter cityAdapter;

	// 从哪里过来，当前起点或者目的地
	private EditAddressWithCityActivity.FromMode fromMode;
	private String cityName;
	private String cityId;

	/**
	 * 选择完城市后 code
	 */
	private final int requestCodeDestination = 4;

	public static void launch(Activity activity, EditAddressWithCityActivity.FromMode fromMode, int requestCode) {
		Intent intent = new Intent(activity, CityChoiceActivity.class);
		// FromMode goes in as a Serializable extra and is read back in readIntent.
		intent.putExtra("fromMode", fromMode);
		if (activity instanceof Activity) {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bindViews runs before initViews, which uses the mapped view fields.
		bindViews();

		initViews();
		initListeners();
		// readIntent must come before loadCities, which branches on fromMode.
		readIntent();
		loadCities();
	}

	private void initViews() {
		setTitleText("选择城市");
		titleBarButton.setVisibility(View.VISIBLE);

		// Falls back to a location-failed label when LocationHelper has no current address.
		String str_current_city = "当前城市：" + (LocationHelper.getCurrentAddress() != null
				? LocationHelper.getCurrentAddress().getCity() : "定位失败");
		currentCityText.setText(str_current_city);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String str) {
				// Letters touched before the list has loaded are ignored.
				if (cityAdapter == null) {
					return;
				}
				// 该字母首次出现的位置
				int position = cityAdapter.getPositionForLetter(str);
				if (position != -1) {
					cityListView.setSelection(position);
				} else {
					cityListView.setSelection(position);
				}

			}
		});

		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CityListResponse.CityItem adappter_city = (CityListResponse.CityItem) cityAdapter.getItem(position);
				cityId = adappter_city.getCity_id();
				cityName = adappter_city.getName();
				// Only items with a non-empty index react to a tap; other items do nothing.
				if (!TextUtils.isEmpty(adappter_city.getIndex())) {
					// Start mode returns the city straight to the caller.
					if (fromMode == EditAddressWithCityActivity.FromMode.StartAddress) {
						Intent intent = new Intent();
						intent.putExtra("cityId", cityId);
						intent.putExtra("cityName", cityName);
						setResult(RESULT_OK, intent);
						finish();
					} else if (fromMode == EditAddressWithCityActivity.FromMode.DestinationAddress) {
						Address address = new Address();
						address.setCityId(cityId);
						address.setCity(cityName);
						EditAddressWithCityActivity.startForResult(CityChoiceActivity.this,
								getString(R.string.txt_input_destination), address,
								EditAddressActivity.InputMode.KeyOnly, requestCodeDestination,
								EditAddressWithCityActivity.FromMode.DestinationAddress);
					}
				}

			}
		});
	}

	private void initListeners() {

	}

	private void readIntent() {
		// getExtras assumes the intent has extras, which launch always provides through the
		// fromMode extra.
		fromMode = (EditAddressWithCityActivity.FromMode) getIntent().getExtras().getSerializable("fromMode");

	}

	private void loadCities() {
		// Start mode always asks the server for the opened cities and does not use the cache.
		if (fromMode == EditAddressWithCityActivity.FromMode.StartAddress) {
			showProgress();
			ApiClient.cityService.getCityList(BusinessType.Appointment.getValue(), "opened",
					ServiceType.LongDistance.getCode()).asyncUI(new AsyncCallback() {
				@Override
				public void onResult(Object response) {
					CityListResponse cityListResponse = (CityListResponse) response;
					hideProgress();

					if (cityListResponse.isSuccessful()) {
						// The adapter is created only on success, so the side bar stays inert
						// after a failed load.
						cityAdapter = new CityListAdapter(CityChoiceActivity.this, cityListResponse.cityList);
						cityListView.setAdapter(cityAdapter);
					} else {
						ToastUtil.showLongMessage(cityListResponse.message);
					}
				}
			});

		} else if (fromMode == EditAddressWithCityActivity.FromMode.DestinationAddress) {
			// 已缓存的城市

			if (CityCache.getCities().size() > 0) {
				cityAdapter = new CityListAdapter(CityChoiceActivity.this, CityCache.getCities());
				cityListView.setAdapter(cityAdapter);
			} else {
				ApiClient.cityService.getCityList(BusinessType.Appointment.getValue(), "all",
						ServiceType.LongDistance.getCode())
						.asyncUIWithDialog(new AsyncCallback() {

							@Override
							public void onResult(Object response) {
								CityListResponse cityListResponse = (CityListResponse) response;

								if (cityListResponse.isSuccessful()) {
									// Caching the full list lets the next destination pick skip
									// this request.
									CityCache.setCities(cityListResponse.cityList);
									cityAdapter = new CityListAdapter(CityChoiceActivity.this,
											cityListResponse.cityList);
									cityListView.setAdapter(cityAdapter);
								} else {
									ToastUtil.showLongMessage(cityListResponse.message);
								}
							}
						}, loadingDialog);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the address editor is forwarded. Cancels or other request codes
		// leave this screen open.
		if (resultCode == RESULT_OK && requestCode == requestCodeDestination) {
			setResult(RESULT_OK, data);
			finish();

		}
	}
}
