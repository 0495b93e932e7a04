/*
 * Lists car-wash shops near a start address taken from the launch intent, and returns the one
 * tapped. onCreate maps the views, reads the address, wires the list and the input, then searches
 * with an empty keyword. Every edit of the input searches again with the trimmed text. A counter
 * tags each request so that only the newest response touches the waiting indicator and the list.
 * Tapping a row puts its ShopInfo in the result under "selected_shop" and finishes; the cancel
 * text finishes without setting a result.
 */
package cn.obbetor.android.client.module.order.ui.packagetime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.api.OrderApi2;
import cn.obbetor.android.client.api.request.RequestHandle;
import cn.obbetor.android.client.api.request.ResponseListener;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.ui.BaseActivity;

import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.List;

@ViewMapping(R.layout.activity_wash_list)
public class CarWashListActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = CarWashListActivity.class.getSimpleName();

	public interface ShopSelectListener extends Serializable {
		void onShopSelected(ShopInfo shop);
	}

	@ViewMapping(R.id.title_bar_bg2)
	private LinearLayout titleBar;
	@ViewMapping(R.id.edt_address_input)
	private EditText addressInput;
	@ViewMapping(R.id.tv_cancel)
	private TextView cancelText;
	@ViewMapping(R.id.view_no_data)
	private View noDataView;
	@ViewMapping(R.id.view_no_data_tv)
	private TextView noDataText;
	@ViewMapping(R.id.lv_car_list)
	private ListView listView;

	private StartAddress startAddress = null;
	/**
	 * Holds the last non-empty result; onItemClick reads rows from here because the adapter's
	 * getItem returns only the position.
	 */
	private List<ShopInfo> shops;
	private CarWashAdapter adapter;
	/**
	 * Incremented once per request. Example: typing "a" then "ab" sends requests 1 and 2; if
	 * request 1 answers last, 1 != 2 and its result is dropped.
	 */
	private int requestSeq = 0;

	private void readStartAddress() {
		// The address is read only when the intent carries extras; otherwise it stays null.
		if (getIntent() != null && getIntent().getExtras() != null) {
			startAddress = (StartAddress) getIntent().getSerializableExtra("start_address");
		}
	}

	private void setupList() {
		noDataView.setVisibility(View.GONE);
		titleBar.setVisibility(View.VISIBLE);
		cancelText.setOnClickListener(this);
		addressInput.addTextChangedListener(this);
		listView.setOnItemClickListener(this);
		adapter = new CarWashAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * Does nothing without a start address, so the list stays empty. Only the response to the
	 * latest request sets the list.
	 */
	private void loadShops(String keyword) {
		if (startAddress == null) {
			return;
		}
		showWaiting2();
		// Captured by the callback so that a response can tell whether a newer request has started
		// since.
		final int seq = ++requestSeq;
		OrderApi2.fetchCarWashList(startAddress, keyword, "010500", 20, 1, new ResponseListener<List<ShopInfo>>() {
			@Override
			public void onSuccess(RequestHandle requestHandle, List<ShopInfo> shopInfos) {
				if (seq != requestSeq) {
					return;
				}
				hideWaiting();
				// A null or empty result only swaps in the no-data view; shops and the adapter
				// keep the previous rows, now hidden.
				if (shopInfos != null && shopInfos.size() > 0) {
					listView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					shops = shopInfos;
					adapter.updateShops(shopInfos);
				} else {
					listView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(RequestHandle requestHandle, VolleyError volleyError) {
				if (seq != requestSeq) {
					return;
				}
				// A failure is shown the same way as an empty result.
				hideWaiting();
				listView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_cancel:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyMapView();
		hideNavBar();
		// Keeps the keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		readStartAddress();
		setupList();
		loadShops("");
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		Logger.d(TAG, "onTextChanged:" + addressInput.getText().toString().trim());
		// Runs on every character change, so each keystroke starts a request and the counter
		// supersedes the earlier ones.
		loadShops(addressInput.getText().toString().trim());
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Rows are looked up in shops by list position, bounded by the list's size.
		if (shops != null && position < shops.size()) {
			ShopInfo shopInfo = shops.get(position);
			if ( shopInfo != null) {
				Intent data = new Intent();
				data.putExtra("selected_shop", shopInfo);
				// The caller receives the shop in onActivityResult with RESULT_OK.
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	/**
	 * Does nothing for a null activity. A null address is left out of the extras, so the opened
	 * screen has no start address. The caller's onActivityResult receives requestCode.
	 */
	public static void launch(Activity context, StartAddress initAddress, int requestCode) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, CarWashListActivity.class);
		if (initAddress != null) {
			intent.putExtra("start_address", initAddress);
		}
		context.startActivityForResult(intent, requestCode);
	}
}
