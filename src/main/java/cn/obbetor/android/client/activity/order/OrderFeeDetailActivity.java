/*
 * Shows the fee breakdown of an order passed in the intent: a total, a collection-fee list headed
 * by start and end time rows, and a settlement-fee list. onCreate maps the views, sets the title,
 * reads the order and then fills the lists. A missing order replaces the whole scroll area with an
 * error empty view. An empty fee list hides only its own ListView.
 */
package cn.obbetor.android.client.activity.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.FeeItemAdapter;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.beans.OrderDetailBean;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.ui.view.EDJEmptyView;

import java.util.ArrayList;
import java.util.List;

@ViewMapping(R.layout.activity_order_fee_detail)
public class OrderFeeDetailActivity extends BaseActivity implements View.OnClickListener {

	public OrderDetailBean orderDetail;

	@ViewMapping(R.id.sv_payment)
	private ScrollView paymentScrollView;

	@ViewMapping(R.id.lv_collection_fee)
	private ListView collectionFeeListView;

	@ViewMapping(R.id.lv_settle_fee)
	private ListView settleFeeListView;

	@ViewMapping(R.id.tv_total)
	private TextView totalText;

	@ViewMapping(R.id.emptyView)
	private EDJEmptyView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before anything touches the annotated view fields, which showFeeDetails uses
		// straight away.
		setView(ViewMapUtil.map(this));
		setTopTopic("费用明细");
		setRightBtnBak(R.drawable.btn_title_back);
		readOrderFromIntent();
		showFeeDetails();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void readOrderFromIntent() {
		// Null when the extra is absent, and showFeeDetails then shows the error view.
		orderDetail = (OrderDetailBean) getIntent().getSerializableExtra("order_detail");
	}

	private void showFeeDetails() {

		if (orderDetail != null) {
			hideEmptyView();
			paymentScrollView.setVisibility(View.VISIBLE);
			// Moves the scroll back to the top each time the details are shown.
			paymentScrollView.smoothScrollTo(0, 0);
			if (!TextUtils.isEmpty(orderDetail.getDisplayIncome())) {
				totalText.setText(orderDetail.getDisplayIncome());
			} else {
				// A missing income text shows as "0" rather than keeping the layout's text.
				totalText.setText("0");
			}
			List<OrderDetailBean.FeeItem> collectionFeeItems = new ArrayList<OrderDetailBean.FeeItem>();
			if (orderDetail.collectionFeeList != null && orderDetail.collectionFeeList.size() > 0) {
				// 显示开始时间和结束时间
				OrderDetailBean.FeeItem startTimeItem = new OrderDetailBean.FeeItem("开始时间", TimeUtils
						.formatMinuteDateTime(orderDetail.start_time + "000"));
				OrderDetailBean.FeeItem endTimeItem = new OrderDetailBean.FeeItem("结束时间", TimeUtils
						.formatMinuteDateTime(orderDetail.end_time + "000"));
				collectionFeeItems.add(startTimeItem);
				collectionFeeItems.add(endTimeItem);
				collectionFeeItems.addAll(orderDetail.collectionFeeList);
			}
			if (collectionFeeItems.size() > 0) {
				// The third argument differs between the two lists: false here and true for the
				// settlement fees.
				collectionFeeListView.setAdapter(new FeeItemAdapter(this, collectionFeeItems, false));
			} else {
				collectionFeeListView.setVisibility(View.GONE);
			}

			List<OrderDetailBean.FeeItem> settleFeeItems = new ArrayList<OrderDetailBean.FeeItem>();
			// Copied into a new list so the adapter never receives a null list.
			if (orderDetail.settleFeeList != null && orderDetail.settleFeeList.size() > 0) {
				settleFeeItems.addAll(orderDetail.settleFeeList);
			}
			if (settleFeeItems.size() > 0) {
				settleFeeListView.setAdapter(new FeeItemAdapter(this, settleFeeItems, true));
			} else {
				settleFeeListView.setVisibility(View.GONE);
			}
		} else {
			showLoadError();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnLeft:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Hides any waiting indicator and the scroll area, then shows the empty view with a
	 * server-error image and a "failed to get order fee" message.
	 */
	private void showLoadError() {
		hideWaiting();
		paymentScrollView.setVisibility(View.GONE);
		emptyView.setMessage("获取订单费用失败");
		emptyView.setImage(R.drawable.placeholder_server_error);
		emptyView.setVisibility(View.VISIBLE);
	}

	private void hideEmptyView() {
		emptyView.setVisibility(View.GONE);
	}
}
