/*
 * Shows the reservation container layout as its page. Its background task returns null and its
 * result callback does nothing, so the page sends no request.
 */
package cn.obbetor.android.client.activity;

import android.os.Bundle;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.inquiry.InquiryBase;

/**
 * 地点选择
 */
public class ChooseLocationActivity extends InquiryBase {

	@Override
	protected final Object doInBackground(Object... params) {
		return null;
	}

	@Override
	protected final void onTaskResult(Object obj) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_reservation_container); // show page
	}
}
