/*
 * Shows one reservation order's details above a pull-down refresh header and a pageable list of
 * the order's drivers. onCreate finds the views, inserts a measured header above the scroll
 * content, hides it with negative top padding, builds the arrow animations and starts the first
 * load. doInBackground sends the token and order id as a "customer.orderqueue.detail" request, and
 * onTaskResult parses the JSON reply into orderInfo and driverList and posts a message code
 * through mHandler. handlerEDMessage then collapses the header and either closes the screen or
 * fills the status views, one radio dot per driver and the pager. Two inner listeners keep the
 * pager and the radio dots in step.
 */
package cn.obbetor.android.client.activity;

import cn.obbetor.android.client.ToastUtil2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.obbetor.android.client.AppInfo;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.adapter.DriverListAdapter3;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.inquiry.InquiryBase;
import cn.obbetor.android.client.inquiry.InquiryRequest;
import cn.obbetor.android.client.util.CheckUtil;
import cn.obbetor.android.client.util.AppUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约代驾
 */
public class OrderDetailActivity extends InquiryBase implements
		View.OnClickListener {

	private TextView addressText;
	private TextView phoneText;
	private TextView timeText;
	private TextView statusText;

	/**
	 * Last parsed order; onTaskResult sets it, but the handler reads its own copy from the message
	 * Bundle.
	 */
	private OrderInfo orderInfo;
	/**
	 * Server message text, stored by onTaskResult for codes 1 and 2 and shown as a toast by
	 * handlerEDMessage.
	 */
	private String message;

	ViewPager viewPager;
	RadioGroup radioGroup;
	private PagerAdapter pagerAdapter;

	// 主体布局
	ScrollView scrollView;
	LinearLayout headerView;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView lastUpdatedText;
	private TextView tipsText;

	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	private LayoutInflater inflater;
	private LinearLayout globalLayout;

	/**
	 * Natural height of the header, measured once in onCreate; its negation is the padding that
	 * hides the header.
	 */
	int headerHeight;
	/**
	 * Current top padding of the header: minus headerHeight when collapsed, 0 while refreshing.
	 */
	int headerPaddingTop;
	/**
	 * Read and cleared only in state 1 of updateRefreshHeader, where it decides whether the arrow
	 * plays the flip-down animation.
	 */
	boolean isFlipped;

	private String orderId;

	private String token;

	// 头部刷新状态
	int refreshState = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.order_detail);
		super.showTopBar();
		super.setTopTopic(getString(R.string.order_detail));

		btnRight.setVisibility(View.GONE);

		// The token is copied once here, so every later request from this activity uses the value
		// AppInfo held at creation.
		token = AppInfo.token;

		// 获取前一个activity传过来的参数
		orderId = this.getIntent().getExtras().getString("orderId");

		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		addressText = (TextView) findViewById(R.id.text_outset_address);
		phoneText = (TextView) findViewById(R.id.text_order_phone);
		timeText = (TextView) findViewById(R.id.text_order_time);
		statusText = (TextView) findViewById(R.id.text_order_status);

		// 滚动的头部
		globalLayout = (LinearLayout) findViewById(R.id.globleLayout);
		scrollView = (ScrollView) globalLayout
				.findViewById(R.id.order_detail_scrollView);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated without a parent, so it may have no layout params yet;
		// measureView supplies defaults for that case.
		headerView = (LinearLayout) inflater.inflate(
				R.layout.refresh_list_head, null);

		// 测量
		measureView(headerView);

		// The header must be measured before it is attached, because no layout pass has run yet.
		// For example, a header measuring 60 px gets top padding -60, which pushes it fully above
		// the visible area.
		headerHeight = headerView.getMeasuredHeight();
		headerPaddingTop = -headerHeight;

		headerView.setPadding(0, headerPaddingTop, 0, 0);
		headerView.invalidate();
		// Index 0 places the header above the scroll view inside globalLayout.
		globalLayout.addView(headerView, 0);

		progressBar = (ProgressBar) findViewById(R.id.head_progressBar);
		arrowImage = (ImageView) findViewById(R.id.head_arrowImageView);
		arrowImage.setMinimumHeight(50);
		arrowImage.setMinimumWidth(50);
		tipsText = (TextView) findViewById(R.id.head_tipsTextView);
		lastUpdatedText = (TextView) findViewById(R.id.head_lastUpdatedTextView);

		// 箭头翻转动画
		flipUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(200);
		// Fill-after keeps the arrow at -180 degrees once the 200 ms rotation ends, until
		// clearAnimation resets it.
		flipUpAnimation.setFillAfter(true);
		// Change to DOWN
		flipDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);

		scrollView.setOnTouchListener(new PullTouchListener(this));
		start2();
	}

	// 测量头部视图的高度
	private void measureView(View child) {
		// Measures a view outside a layout pass so that getMeasuredHeight is valid straight away.
		// A view with no layout params is treated as match-parent wide and wrap-content high.
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 places no bound on the width, so the width comes from params.width
		// alone.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int height = params.height;
		int childHeightSpec;
		// Only a fixed positive height is measured exactly. MATCH_PARENT (-1) and WRAP_CONTENT
		// (-2) fall through to UNSPECIFIED, so the header reports its natural content height.
		if (height > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(height,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	// 清空司机列表并重新请求
	void refreshOrder() {
		// handlerEDMessage adds one dot per driver on every reply, and onTaskResult only appends
		// to driverList. Both must therefore be emptied before reloading, or each refresh would
		// duplicate them. The adapter is notified so the pager drops the old pages.
		if (radioGroup.getChildCount() != 0) {
			radioGroup.removeAllViews();
		}
		driverList.clear();
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
		start2();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of the back key finishes the activity; repeats and key-up
		// events go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				OrderDetailActivity.this.finish();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Applies refreshState to the header: 0 flips the arrow up with "release to refresh", 1 shows
	 * "pull to refresh", 2 expands the header with the spinner, and 3 collapses it. Any other
	 * value leaves the header unchanged.
	 */
	final void updateRefreshHeader() {
		// 头部状态切换到相关命令操作
		switch (refreshState) {
		case 0:
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			lastUpdatedText.setVisibility(View.VISIBLE);

			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipUpAnimation);

			tipsText.setText("松开刷新");

			break;
		case 1:
			// The flip-down animation runs only while isFlipped is true, and clearing the flag
			// makes it play once per return to state 1.
			if (isFlipped) {
				isFlipped = false;
				arrowImage.startAnimation(flipDownAnimation);
				tipsText.setText("下拉刷新");
			}

			tipsText.setText("下拉刷新");
			break;
		case 2:
			// Padding 0 shows the whole header while the refresh is in progress.
			headerPaddingTop = 0;
			headerView.setPadding(0, headerPaddingTop, 0, 0);
			headerView.invalidate();

			progressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			tipsText.setText("正在刷新...");
			lastUpdatedText.setVisibility(View.VISIBLE);
			break;
		case 3:
			// For example, with headerHeight 60 the padding becomes -60, hiding the header again.
			headerPaddingTop = -1 * headerHeight;
			headerView.setPadding(0, headerPaddingTop, 0, 0);
			headerView.invalidate();

			progressBar.setVisibility(View.GONE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			tipsText.setText("下拉刷新");

			lastUpdatedText.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Equals the collapsed-header case 3 of updateRefreshHeader.
	 */
	private final int doneState = 3;

	@Override
	protected final Object doInBackground(Object... arg0) {

		// Hashtable rejects null values, so token and orderId must be non-null, or put throws
		// NullPointerException.
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		// Token值
		parameters.put("token", token);
		parameters.put("order_id", orderId);
		parameters.put("method", "customer.orderqueue.detail");
		listener = new InquiryRequest(parameters, 1);

		return listener != null ? listener.execute() : null;
	}

	@Override
	protected final void showMessage(int method, String mess) {
		// A null text falls back to the default waiting string. Only method 1 shows anything, as a
		// toast.
		if (mess == null) {
			mess = getString(R.string.default_waiting);
		}
		if (method == 1) {
			ToastUtil2.show(this, mess);
		}
	}

	/**
	 * Raw list of DriverInfo filled by onTaskResult and handed to DriverListAdapter3, which sees
	 * later changes once notified.
	 */
	ArrayList driverList = new ArrayList();

	/**
	 * 提取服务器返回数据
	 */
	@Override
	protected final void onTaskResult(Object requestResult) throws JSONException {

		// A null result posts no message, so the header stays in whatever refresh state it had.
		String result = (String) requestResult;

		JSONObject json = null;
		if (null != result) {
			json = new JSONObject(result);

			// Code "0" is success, "1" shows a message and closes, and "2" shows a message and
			// clears the login; any other code posts nothing. A missing order field throws
			// JSONException out of this method.
			String status = json.getString("code");

			if ("0".equals(status)) {
				JSONObject order = json.getJSONObject("order");
				String order_drivers_count = order
						.getString("order_drivers_count");
				String order_time = order.getString("order_time");
				String order_customer_phone = order
						.getString("order_customer_phone");
				String order_street_name = order.getString("order_street_name");
				String order_timedelta_from_now_on = order
						.getString("order_timedelta_from_now_on");

				String orderId = order.getString("order_id");
				String orderStatus = order.getString("order_status");
				// 联系人电话
				String contactPhone = order.getString("order_contact_phone");

				orderInfo = new OrderInfo(order_drivers_count, order_time,
						order_customer_phone, order_street_name,
						order_timedelta_from_now_on, orderId, orderStatus,
						contactPhone, "");

				// 取drivers部分
				try {
					// The driver loop has its own catch, so a missing driver field stops the loop
					// at that entry. Drivers already added are kept and the order is still posted.
					JSONArray drivers = order.getJSONArray("order_drivers");
					for (int i = 0; i < drivers.length(); i++) {
						JSONObject driverObject = drivers.getJSONObject(i);

						// 司机ID
						String driverId = driverObject.getString("driver_id");
						// 司机姓名
						String driverName = driverObject.getString("name");
						// 司机金额
						String driverMoney = driverObject.getString("money");
						// 司机电话
						String driverPhone = driverObject.getString("phone");
						// 司机城市
						String driverDomicile = driverObject
								.getString("domicile");
						// 司机年份
						String driverYear = driverObject.getString("year");
						// 司机等级
						String driverNewLevel = driverObject
								.getString("new_level");
						// 司机订单数
						String driverOrderCount = driverObject
								.getString("order_count");
						// 司机照片
						String driverPicture = driverObject
								.getString("picture_small");
						// 订单状态
						String driverOrderStatus = driverObject
								.getString("order_status");

						DriverInfo temp = new DriverInfo(driverId, driverName,
								driverMoney, driverPhone, driverDomicile,
								driverYear, driverNewLevel, driverOrderCount,
								driverPicture, driverOrderStatus);
						// Drivers are appended, never replaced, here; refreshOrder empties the
						// list before a reload.
						driverList.add(temp);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (orderInfo != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 3;
					Bundle data = new Bundle();
					// OrderInfo travels in the Bundle as a Parcelable, and case 3 of
					// handlerEDMessage casts it back.
					data.putParcelable("order", orderInfo);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}

			} else if ("1".equals(status)) {
				message = json.getString("message");
				mHandler.sendEmptyMessage(1);
			} else if ("2".equals(status)) {
				message = json.getString("message");
				mHandler.sendEmptyMessage(2);
			}

		}

	}

	@Override
	protected final void handlerEDMessage(Message msg) {
		// Every reply, including the error codes, first stamps the update time and collapses the
		// header to doneState. The block is skipped when the header is already done.
		if (refreshState != doneState) {
			refreshState = doneState;
			lastUpdatedText.setText("最近更新:" + new Date().toLocaleString());

			updateRefreshHeader();
		}

		switch (msg.what) {
		case 1:
			ToastUtil2.show(this.getApplicationContext(), message);
			this.finish();
			break;
		case 2:
			ToastUtil2.show(this.getApplicationContext(), message);
			// Resetting loginStep to 0 also makes OrderListActivity.onResume finish the order
			// list.
			ReservationOrders.loginStep = 0;
			AppUtil.clearLoginInfo(this.getApplicationContext());
			this.finish();
			break;
		case 3:
			Bundle data = msg.getData();
			if (data != null) {
				OrderInfo orderInfo = (OrderInfo) data.get("order");

				addressText.setText(orderInfo.createTime);
				phoneText.setText(orderInfo.status);
				timeText.setText(CheckUtil.formatTime(
						orderInfo.startAddress, orderInfo.driverName));
				// "accepted", "ordering" and "ordered" get the blue badge, while "failured",
				// "canceled" and "finished" get the yellow one. Only "ordered" and "finished" make
				// the pager visible; any other value leaves its visibility unchanged.
				if ("accepted".equals(orderInfo.price)) {
					statusText
							.setText(R.string.order_status_accepted);
					statusText.setBackgroundResource(R.drawable.status_blue);
				} else if ("failured"
						.equals(orderInfo.price)
						|| "canceled"
								.equals(orderInfo.price)) {
					statusText
							.setText(R.string.order_status_failured);
					statusText
							.setBackgroundResource(R.drawable.status_yellow);
				} else if ("ordering"
						.equals(orderInfo.price)) {
					statusText
							.setText(R.string.order_status_ordering);
					statusText.setBackgroundResource(R.drawable.status_blue);
				} else if ("ordered"
						.equals(orderInfo.price)) {
					statusText
							.setText(R.string.order_status_ordered);
					statusText.setBackgroundResource(R.drawable.status_blue);
					viewPager.setVisibility(View.VISIBLE);
				} else if ("finished"
						.equals(orderInfo.price)) {
					statusText
							.setText(R.string.order_status_finished);
					statusText
							.setBackgroundResource(R.drawable.status_yellow);
					viewPager.setVisibility(View.VISIBLE);
				}

				// Each dot's id and tag equal its driver's page index. This lets PageRadioListener
				// map a checked dot to a page and PageChangeListener map a page to a child index.
				for (int i = 0; i < driverList.size(); i++) {
					RadioButton mRadioButton = new RadioButton(this);
					mRadioButton.setId(i);
					mRadioButton.setLayoutParams(new RadioGroup.LayoutParams(
							RadioGroup.LayoutParams.WRAP_CONTENT,
							RadioGroup.LayoutParams.WRAP_CONTENT));
					mRadioButton.setPadding(0, 0, 20, 0);
					mRadioButton.setBackgroundColor(Color.TRANSPARENT);
					mRadioButton.setButtonDrawable(R.drawable.dot);
					mRadioButton.setTag(i);
					mRadioButton.setOnCheckedChangeListener(new PageRadioListener(this,mRadioButton));
					radioGroup.addView(mRadioButton);
				}
				// Checks the dot with id 0; when there are no drivers, no child has that id.
				radioGroup.check(0);
				// With zero or one driver the dots are hidden; two or more show them.
				if (driverList.size() < 2) {
					radioGroup.setVisibility(View.GONE);
				} else {
					radioGroup.setVisibility(View.VISIBLE);
				}

				// The adapter is created on the first reply and only notified afterwards, because
				// it already holds driverList.
				if (pagerAdapter == null) {
					pagerAdapter = new DriverListAdapter3(this
							.getApplicationContext(), driverList);
					viewPager.setAdapter(pagerAdapter);
				} else {
					pagerAdapter.notifyDataSetChanged();
				}

				viewPager.setOnPageChangeListener(new PageChangeListener(this));
			}
		default:
			break;
		}
	}

	/** Set radio button checked when ViewPager scrolled */
	public final class PageChangeListener implements ViewPager.OnPageChangeListener {
		private OrderDetailActivity activity;

		public PageChangeListener(OrderDetailActivity orderDetailActivity) {
			this.activity = orderDetailActivity;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * A page position equals a child index because the dots are added in driver order; for
		 * example, page 2 checks the third dot.
		 */
		@Override
		public void onPageSelected(int position) {
			((RadioButton) activity.radioGroup.getChildAt(position)).setChecked(true);
		}

	};

	public final class PageRadioListener implements CompoundButton.OnCheckedChangeListener {

		private OrderDetailActivity  activity;
		private RadioButton radioButton;

		public PageRadioListener(OrderDetailActivity orderDetailActivity,RadioButton radioButton) {
			this.activity = orderDetailActivity;
			this.radioButton = radioButton;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Only the dot that becomes checked moves the pager; the callback for the dot losing
			// its check is ignored. The tag holds the Integer page index set in handlerEDMessage.
			if (this.radioButton.isChecked())
				activity.viewPager.setCurrentItem((Integer) (this.radioButton
						.getTag()));

		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		v.getId();
		
	}
}
