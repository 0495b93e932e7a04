/*
 * Shows the signed-in user's coupons in a pull-to-refresh, load-more list fetched page by page
 * from the server. initialize must run before loadData, because it creates the shared coupon list
 * that the adapter reads and each server reply fills. A refresh replaces the list with the first
 * page, while load-more appends the next page.
 */
package cn.obbetor.android.client.view;

import cn.obbetor.android.client.ToastUtil2;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.CouponBindListAdapter;
import cn.obbetor.android.client.beans.CouponInfo;
import cn.obbetor.android.client.data.UserStatusManager;
import cn.obbetor.android.client.data.network.NetCoupon;
import cn.obbetor.android.client.util.actions.Action3;
import cn.obbetor.android.client.ui.view.EDJEmptyView;
import cn.obbetor.android.client.ui.widgets.DragListView;

import java.util.ArrayList;
import java.util.List;

public class CouponsListView extends BaseView {

	private EDJEmptyView layoutNoData;

	private DragListView couponListView;

	private List<CouponInfo> couponInfoList;

	private CouponBindListAdapter couponAdapter;
	/**
	 * Page size sent with every request; a reply with exactly this many items is taken to mean
	 * more pages may follow.
	 */
	private final int pageSize = 10; // 每页请求个数

	public CouponsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initialize(Activity activity) {
		this.couponInfoList = new ArrayList<CouponInfo>();
		initView();
	}	
	public void loadData(){
		requestCouponsFromServer(true);		
	}
	
	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.activity_coupons, this);

		layoutNoData = (EDJEmptyView) findViewById(R.id.layout_no_coupon);
		couponListView = (DragListView) findViewById(R.id.lv_coupon_list);

		couponAdapter = new CouponBindListAdapter(context, couponInfoList);
		couponListView.setAdapter(couponAdapter);

		couponListView
				.setOnRefreshListener(new DragListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						requestCouponsFromServer(true);
					}
				});

		couponListView.setOnLoadMoreListener(new DragListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				requestCouponsFromServer(false);
			}
		});
	}

	private void requestCouponsFromServer(final Boolean isRefresh) {

		showWaiting(getContext().getString(R.string.default_waiting));


		// The start value is a page index, not an item offset: on load-more it is the number of
		// pages already held, rounded up, so 20 coupons give 2 and 25 give 2 + 1 = 3. A refresh
		// always asks for page 0.
		int startIndex = 0;
		if (isRefresh) {
			startIndex = 0;
		} else {
			startIndex = couponInfoList.size() / pageSize
					+ (couponInfoList.size() % pageSize > 0 ? 1 : 0);
		}

		NetCoupon.getCouponList(UserStatusManager.getToken(), startIndex,
				pageSize, "4", "2",
				new Action3<Integer, String, List<CouponInfo>>() {

					@Override
					public void run(Integer state, String commitMsg,
                                    List<CouponInfo> couponInfos) {
						// The waiting dialog and refresh spinner are closed first, whatever the
						// reply state.
						hideWaiting();
						couponListView.onRefreshComplete();
						
						if (isRefresh) {
							// Clearing happens before the state check, so it applies to a refresh
							// reply of any state.
							couponInfoList.clear();
						}
						if (state == 0) {
							couponInfoList.addAll(couponInfos);
							couponAdapter.notifyDataSetChanged();

							// Hiding before showing resets the footer so a full page ends with it
							// shown for more loading; a shorter page means the end was reached.
							if (couponInfos.size() == pageSize) {
								couponListView.hideFooter();
								couponListView.showFooter();
							} else {
								couponListView.hideFooter();
							}

							if (couponInfoList.size() > 0) {
								layoutNoData.setVisibility(GONE);
								couponListView.setVisibility(View.VISIBLE);
							} else {
								layoutNoData.setVisibility(View.VISIBLE);
								couponListView.setVisibility(GONE);
							}
						} else if (state == -1) {
							// For state -1 the server message is toasted and the empty view
							// switches to its network error form.
							ToastUtil2.show(EDJApp.getInstance(),commitMsg);
							layoutNoData.setVisibility(View.VISIBLE);
							layoutNoData.showNetworkError();
							couponListView.setVisibility(GONE);
						}
					}
		});
	}
}
