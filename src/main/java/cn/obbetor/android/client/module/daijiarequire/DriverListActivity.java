/*
 * Lists the drivers cached in AppState whose state is "0" so one can be chosen as the specified
 * driver. The id passed in the "driver_id" extra is marked selected before the list is shown.
 * Confirming posts a DriverSelectEvent with the adapter's selected id on adEventBus and closes the
 * screen. RequireDialog.onDriverSelected receives that event and updates its option list.
 */
package cn.obbetor.android.client.module.daijiarequire;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.events.driver.choice.DriverSelectEvent;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.ui.BaseActivity;
import cn.obbetor.android.client.ui.widgets.MoreFooterListView;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.activity_driver_list)
public class DriverListActivity extends BaseActivity {
	@ViewMapping(R.id.lv_driver_choice)
	private MoreFooterListView driverListView;
	@ViewMapping(R.id.tv_sure)
	private TextView sureButton;
	private DriverListAdapter adapter;

	/**
	 * Sets the select flag on every cached driver, including those filtered out, so an earlier
	 * choice does not linger in the shared objects. Only the listed drivers go to the adapter, so
	 * it must already exist before this runs.
	 */
	private void loadDrivers(String selectId) {
		List<DriverInfo> items = AppState.getDriverList();
		if (items == null) {
			return;
		}
		List<DriverInfo> datas = new ArrayList<DriverInfo>();
		for (int i = 0; i < items.size(); i++) {
			if (!TextUtils.isEmpty(selectId)
					&& selectId.equals(items.get(i).getDriverId())) {
				items.get(i).setSelect(1);
			} else {
				items.get(i).setSelect(0);
			}
			// only drivers in state "0" are listed
			if (!TextUtils.isEmpty(items.get(i).getState())
					&& "0".equals(items.get(i).getState())) {
				datas.add(items.get(i));
			}
		}
		adapter.setData(datas);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = ViewMapUtil.map(this);
		addContentView(view);
		setTitleText("指定司机");
		setLeftButtonBackground(R.drawable.btn_title_back);

		// With no extra this is null, and no driver starts out selected.
		String driverId = getIntent().getStringExtra("driver_id");
		adapter = new DriverListAdapter(this);
		driverListView.setAdapter(adapter);
		
		// Runs after the adapter is created and attached, because loadDrivers writes into it.
		loadDrivers(driverId);
		
		sureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String id = adapter.getSelectedDriverId();
				AppGlobals.adEventBus.post(new DriverSelectEvent(id));
				DriverListActivity.this.finish();
			}
		});
	}
}
