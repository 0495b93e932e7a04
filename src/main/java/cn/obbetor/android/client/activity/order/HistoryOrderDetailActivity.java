/*
 * Shows the details of one finished order. It reads an order id from the launching Intent,
 * requests that order's history detail from the API, and parses the JSON into an OrderDetailBean
 * and an OrderDriverInfo. It then posts a message code, and the handler for that code fills the
 * views. The network callback writes the fields orderDetail, driverInfo and isComment before
 * posting, and the detail layout stays hidden until the success code is handled. Clicks open the
 * fee detail, trace, comment and complaint screens, call the driver, or share a red packet or
 * invitation chosen from the order's share data. A submitted comment reloads the page and is
 * reported back with result code 901 when the user leaves.
 */
package cn.obbetor.android.client.activity.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.ToastUtil2;
import cn.obbetor.android.client.activity.BaseActivity;
import cn.obbetor.android.client.activity.CommentActivity;
import cn.obbetor.android.client.beans.BonusInfo;
import cn.obbetor.android.client.beans.OrderDetailBean;
import cn.obbetor.android.client.beans.OrderDriverInfo;
import cn.obbetor.android.client.beans.ShareActivityInfo;
import cn.obbetor.android.client.beans.ShareInfo;
import cn.obbetor.android.client.core.CommentHelper;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.api.ApiCallback;
import cn.obbetor.android.client.data.api.ApiClient;
import cn.obbetor.android.client.image.ImageLoaderProvider;
import cn.obbetor.android.client.analytics.tracker.EventTracker;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.util.TimeUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 历史订单详情
 */
public class HistoryOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 订单ID
	 */
	private String orderId;

	/**
	 * 请求结果状态码
	 */
	private int responseCode;

	/**
	 * 请求结果信息
	 */
	private String responseMessage;

	/**
	 * 订单返回信息
	 */
	private OrderDetailBean orderDetail;

	/**
	 * 司机的订单信息
	 */
	private OrderDriverInfo driverInfo;

	/**
	 * 返回按钮
	 */
	private TextView goBackView;

	/**
	 * 分享按钮
	 */
	private TextView redPacketView;
	/**
	 * 行驶里程
	 */
	private TextView distanceView;

	/**
	 * 行驶时间
	 */
	private TextView totalTimeView;

	/**
	 * 下单时间
	 */
	private TextView orderTimeView;

	/**
	 * 司机图标
	 */
	private ImageView driverImageView;

	/**
	 * 司机名字
	 */
	private TextView driverNameView;

	/**
	 * 起点
	 */
	private TextView startPositionView;

	/**
	 * 目的地
	 */
	private TextView endPositionView;

	/**
	 * 连接详情
	 */
	private RelativeLayout detailArrowLayout;

	/**
	 * 订单完成后的e代驾收入值
	 */
	private TextView incomeView;

	/**
	 * 需要帮助？
	 */

	private TextView needHelpView;

	/**
	 * 查看行程
	 */
	private LinearLayout orderTraceLayout;

	/**
	 * 司机评分
	 */
	private RatingBar ratingBar;

	/**
	 * 去评价文本
	 */

	private TextView giveRateView;

	/**
	 * 判断是否评论成功
	 */

	private String isComment;

	/**
	 * 点击弹出评论页面
	 */
	private Button goCommentButton;

	/**
	 * Performs the share and bonus-share actions for the red packet button; onCreate builds it
	 * before any click can reach it.
	 */
	private CommentHelper shareHelper;

	private final int maxCommentDays = 10;

	/**
	 * Defaults to true, so the comment button is offered unless the launching Intent passes
	 * can_comment as false.
	 */
	private boolean canComment = true;

	/**
	 * Shown in place of the comment prompt when canComment is false; parseIntentExtras overwrites
	 * it with the tip_message extra whenever can_comment is present.
	 */
	private String commentTipMessage = "超过15天不能进行评价";

	/**
	 * 需要帮助的时候，底部弹出来的试图
	 */
	private View needHelpChooseLayout;

	/**
	 * 需要帮助的时候，底部弹出来的试图的需要帮助的时候，底部弹出来的试图容器
	 */
	private LinearLayout needHelpChooseContainer;

	/**
	 * call司机
	 */
	private Button callDriverButton;

	/**
	 * comphain 司机
	 */
	private Button complainButton;

	/**
	 * Set in onCreate when the Intent carries a non-empty from extra; onDestroy then decides where
	 * the user lands after this screen closes.
	 */
	private Boolean fromOtherPage = false;
	private Boolean fromOrderHistoryActivity = false;

	/**
	 * Root of the detail content; initViews hides it and only the success message makes it
	 * visible, so empty fields are never shown before data arrives.
	 */
	private View orderDetailLayout;

	/**
	 * 图片加载设置
	 */
	private DisplayImageOptions displayOptions;

	/**
	 * One listener per activity, but the URIs it remembers live in a static list, so fade-in state
	 * is shared by every instance.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageDisplayListener();

	/**
	 * Holds the background image loaded for a bonus share so it can be handed to shareBonus.
	 */
	private Bitmap bonusBitmap = null;

	/**
	 * page info
	 */
	private int position;

	/**
	 * 日志
	 */
	private Logger logger = Logger.create("HistoryOrderDetailActivity");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_history_orderdetail);
		setTopTopic(getString(R.string.order_detail));
		setLeftBtnBak(R.drawable.btn_title_back);

		// from other activity
		if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
			fromOtherPage = true;
		}

		// from Order history Activity
		if (getIntent() != null) {
			// Only used in onDestroy together with fromOtherPage; a missing extra counts as false.
			fromOrderHistoryActivity = getIntent().getBooleanExtra(
					"isFromOrderHistoryActivity", false);
		}

		shareHelper = new CommentHelper(this);
		// initViews has to run before parseIntentExtras, because the request started there ends in
		// handler code that writes into these views.
		initViews();
		parseIntentExtras();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Routing applies only to screens opened from another page. With no app state the user
		// goes home, and from the order history list that list is reopened. Otherwise home is
		// started only when the app state status is 0, and any other status starts nothing.
		if (fromOtherPage) {
			if (EDJApp.getInstance().getAppState() == null) {
				EDJApp.startHomeActivity(this);
			} else if (fromOrderHistoryActivity) {
				goToOrderHistory();
			} else {
				if (EDJApp.getInstance().getAppState().getStatus() == 0) {
					EDJApp.startHomeActivity(this);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void handlerEDMessage(Message msg) {
		// Every message code ends the waiting dialog first, error codes included, because
		// requestOrderDetail shows it before sending the request.
		hideWaiting();
		switch (msg.what) {

		// requestOrderDetail posts code 0 only after building both orderDetail and driverInfo,
		// which this case reads.
		case 0:
			// An exception while filling the text views is printed and skipped, so the image, red
			// packet and layout steps below still run. The order time appends "000" to start_time
			// as text, multiplying it by 1000, so 1500000000 becomes 1500000000000 before
			// formatting.
			try {

				// income 小于0时不显示
				if (orderDetail.income >= 0) {
					incomeView.setText(orderDetail.getDisplayIncome());
					incomeView.setVisibility(View.VISIBLE);
				} else {
					incomeView.setVisibility(View.GONE);
				}

				// 司机名字

				driverNameView.setText(driverInfo.name);

				// 开始位置

				startPositionView.setText(orderDetail.location_start);

				// 结束位置
				endPositionView.setText(orderDetail.location_end);

				// 设置下单时间
				orderTimeView.setText(TimeUtils
						.formatDateTime(orderDetail.start_time + "000"));

				// 行驶里程

				distanceView.setText(orderDetail.distance
						+ getString(R.string.kilometre_text));

				// 行驶时间

				totalTimeView.setText(TimeUtils.minutesBetween(orderDetail.start_time,
						orderDetail.end_time)
						+ getString(R.string.minute_text));

				// 解析level
				Float speed = 0.0f;
				// level holds the rating as text. An empty or non-numeric value leaves speed at 0,
				// which hides the rating bar below; "4", for example, gives four stars.
				if (!TextUtils.isEmpty(orderDetail.level)) {
					try {
						speed = Float.valueOf(orderDetail.level);
					} catch (NumberFormatException e) {

					}
				}

				// 判断是否已评论
				if ("Y".equals(isComment)) {

					// Comment already given: show thanks, hide the comment button, and show stars
					// only for a positive parsed rating.
					giveRateView.setText("感谢您使用e代驾");

					goCommentButton.setVisibility(View.GONE);

					if (speed > 0) {
						ratingBar.setRating(speed);
						ratingBar.setVisibility(View.VISIBLE);
					} else {
						ratingBar.setVisibility(View.GONE);
					}
				} else {

					// Not yet commented: the button appears only while commenting is allowed;
					// otherwise the tip message replaces it and the stars are hidden.
					if (!canComment) {
						giveRateView.setText(commentTipMessage);
						giveRateView.setVisibility(View.VISIBLE);
						ratingBar.setVisibility(View.GONE);
						goCommentButton.setVisibility(View.GONE);

					} else {
						giveRateView.setText("请点评司机本次服务");
						goCommentButton.setVisibility(View.VISIBLE);

					}

				}

				// The help entry appears when at least one contact route exists, and each button
				// inside it follows its own field. For example, an empty phone with driver_id "12"
				// shows help and the complaint button but hides the call button.
				if (!TextUtils.isEmpty(driverInfo.phone)
						|| !TextUtils.isEmpty(driverInfo.driver_id)) {
					needHelpView.setVisibility(View.VISIBLE);

					callDriverButton
							.setVisibility(TextUtils.isEmpty(driverInfo.phone) ? View.GONE
									: View.VISIBLE);

					complainButton
							.setVisibility(TextUtils
									.isEmpty(driverInfo.driver_id) ? View.GONE
									: View.VISIBLE);
				} else {
					needHelpView.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// This sits outside the try above, so the avatar still loads if filling the text
			// failed; with an empty picture URL the layout's image stays. The same default
			// drawable covers loading, an empty URI and failure.
			if (!TextUtils.isEmpty(driverInfo.picture_small)) {
				// 获取图片设置
				displayOptions = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.default_driver)
						.showImageForEmptyUri(R.drawable.default_driver)
						.showImageOnFail(R.drawable.default_driver).cacheInMemory().cacheOnDisc().build();

				// 获取图片
				ImageLoaderProvider.get()
						.displayImage(driverInfo.picture_small, driverImageView,
								displayOptions, imageLoadingListener);

			}
			// 红包显示
			updateRedPacketView();

			// 显示正常控件
			orderDetailLayout.setVisibility(View.VISIBLE);

			break;

		// Forwarded from API response code 1. After the toast it resets the shared current order
		// id and counter, clears the app session and closes this screen.
		case 1:
			ToastUtil2.show(getApplicationContext(), responseMessage);
			ToastUtil2.currentOrderId = "";
			CallDriverForOtherActivity.sharedCounter = 0;
			appSession
					.clear();
			finish();
			break;
		// Code 2 only shows the server message and keeps the screen open.
		case 2:
			ToastUtil2.show(getApplicationContext(), responseMessage);
			break;
		// Posted when parsing a success response throws, for example when a fee list element is
		// not an object.
		case -1:
			// 网络出错
			ToastUtil2.show(getApplicationContext(),
					R.string.network_connection_failure);
			break;
		// Returns the list position received in the Intent to the caller with result code 501,
		// then closes.
		case 10:
			Intent intent = new Intent();
			intent.putExtra("position", position);
			setResult(501, intent);
			finish();
			break;
		default:
			break;

		}

	}

	// 红包的图标文字显示
	private void updateRedPacketView() {

		// Chooses the button face. With no share data it is hidden. With share activity data, type
		// "0" shows the invite icon and text and type "1" the red packet icon and text. Any other
		// type hides it, including the "-1000" default used when the JSON has no type. When only
		// share info or bonus info exists, the button keeps its layout state.
		if (null == orderDetail.shareActivityInfo
				&& null == orderDetail.mShareInfo
				&& null == orderDetail.mBonusInfo) {

			redPacketView.setVisibility(View.GONE);

		} else if (null != orderDetail.shareActivityInfo) {

			if (orderDetail.shareActivityInfo.type.equals("0")) {

				redPacketView.setText(getString(R.string.get_friend));
				// setCompoundDrawables draws with the drawable's current bounds, so these are set
				// to its minimum size first; without bounds the icon would take no space.
				Drawable top = getResources().getDrawable(R.drawable.invite);
				top.setBounds(0, 0, top.getMinimumWidth(),
						top.getMinimumHeight());
				redPacketView.setCompoundDrawables(null, top, null, null);

			} else if (orderDetail.shareActivityInfo.type.equals("1")) {
				// 图标设置
				Drawable top = getResources().getDrawable(R.drawable.hongbao);
				top.setBounds(0, 0, top.getMinimumWidth(),
						top.getMinimumHeight());
				redPacketView.setCompoundDrawables(null, top, null, null);
				// 修改文字
				redPacketView.setText(getString(R.string.fa_hong_bao));

			} else {
				redPacketView.setVisibility(View.GONE);
			}
		}

	}

	// 红包的分享
	private void shareRedPacket() {
		// Bonus info takes priority. Without it, share info is used if present, and share activity
		// data comes last and only with a non-empty URL.
		if (null == orderDetail.mBonusInfo) {// shareinfo or shareactivity;
			if (null != orderDetail.mShareInfo) {
				// An empty share title falls back to the fixed invite text; the raw title is still
				// passed as the second argument.
				String title = TextUtils.isEmpty(orderDetail.mShareInfo.shareTitle) ? "推荐一位奖10元，上不封顶"
						: orderDetail.mShareInfo.shareTitle;

				shareHelper.share(title,
						orderDetail.mShareInfo.shareTitle,
						orderDetail.mShareInfo.shareDescText,
						orderDetail.mShareInfo.shareImgUrl,
						orderDetail.mShareInfo.shareUrl, "1", "push", orderId,
						"", "", false);

				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("order", orderDetail.order_id);
				EventTracker.track("invitebutton", paramsMap);

			} else {
				ShareActivityInfo shareActivityInfo = orderDetail.shareActivityInfo;
				if (null != shareActivityInfo
						&& !TextUtils.isEmpty(shareActivityInfo.url)) {
					String defaultTitle = "";

					// The fallback title follows the same type codes as updateRedPacketView; any
					// other type leaves it empty.
					if (orderDetail.shareActivityInfo.type.equals("0")) {
						defaultTitle = "推荐一位奖10元，上不封顶";

					} else if (orderDetail.shareActivityInfo.type.equals("1")) {
						defaultTitle = "快给朋友们发券吧";

					}

					shareHelper.share(defaultTitle, shareActivityInfo.title,
							shareActivityInfo.desc, shareActivityInfo.imgUrl,
							shareActivityInfo.url, "1", "push", orderId, "", "",
							false);
					HashMap<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("order", orderDetail.order_id);
					EventTracker.track("invitebutton", paramsMap);
				}
			}

		} else {// bonusinfo;
			// A bonus share needs its background image as a bitmap, so the image loads first and
			// the share runs in the completion callback. With no background URL the click does
			// nothing.
			if (!TextUtils.isEmpty(orderDetail.mBonusInfo.bonusBgImgUrl)) {
				// The waiting dialog covers the image load and is hidden in onLoadingComplete.
				showWaiting();
				ImageLoaderProvider.get().loadImage(orderDetail.mBonusInfo.bonusBgImgUrl,
						new DisplayImageOptions.Builder()
								.cacheOnDisk(true).cacheInMemory(true).imageScaleType(
										ImageScaleType.NONE).build(),
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								hideWaiting();
								// The loaded bitmap is kept in the field and passed along with the
								// share info and order id.
								bonusBitmap = loadedImage;
								shareHelper.shareBonus(
										orderDetail.mBonusInfo, bonusBitmap,
										orderDetail.mShareInfo, orderId, "",
										"", false);

								HashMap<String, Object> paramsMap = new HashMap<String, Object>();
								paramsMap.put("order", orderDetail.order_id);
								EventTracker.track("rewardbutton", paramsMap);
							}

						});
			}

		}

	}

	// 解析传递到页面的数据信息

	private void parseIntentExtras() {

		// Reading the extras throws when the Intent has none. The exception is printed and the
		// screen stays open without sending a request.
		try {
			orderId = getIntent().getExtras().getString("order_id");
			position = getIntent().getExtras().getInt("position");
			// canComment and the tip are replaced together only when the caller sends can_comment;
			// a caller that omits it keeps both defaults.
			if (getIntent().getExtras().containsKey("can_comment")) {
				canComment = getIntent().getExtras().getBoolean("can_comment");
				commentTipMessage = getIntent().getExtras().getString(
						"tip_message");
			}
			// onActivityResult also reaches this point, so a returning comment screen triggers a
			// fresh request for the same order.
			if (orderId != null) {
				// 加载订单详情
				requestOrderDetail(UserSession.getToken());
			} else {
				// Without an order id there is nothing to load, so the user is told and the screen
				// closes.
				Toast.makeText(getApplicationContext(),
						getString(R.string.error_extras), Toast.LENGTH_SHORT)
						.show();
				finish();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This has its own try so that a failure above does not skip marking the message read. The
		// message is marked read only for a logged-in user.
		try {
			String messageId = getIntent().getExtras().getString("messageId");
			if (null != messageId && UserSession.isLoggedIn()) {
				EDJApp.getInstance().getUnreadManager().markRead(messageId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 初始化试图

	private void initViews() {
		// 返回按钮
		goBackView = (TextView) findViewById(R.id.go_back);
		goBackView.setOnClickListener(this);

		// 分享红包
		redPacketView = (TextView) findViewById(R.id.red_packet);
		redPacketView.setOnClickListener(this);

		// 行驶里程
		distanceView = (TextView) findViewById(R.id.distance);

		// 行驶时间

		totalTimeView = (TextView) findViewById(R.id.total_time);

		// 下单时间
		orderTimeView = (TextView) findViewById(R.id.order_time);

		// 司机头像
		driverImageView = (ImageView) findViewById(R.id.img_driver);

		// 司机名字
		driverNameView = (TextView) findViewById(R.id.text_driverName);

		// 开始位置
		startPositionView = (TextView) findViewById(R.id.text_startPosition);

		// 结束位置
		endPositionView = (TextView) findViewById(R.id.text_endPosition);

		// 订单完成后e代驾实付的钱
		incomeView = (TextView) findViewById(R.id.text_income);

		needHelpView = (TextView) findViewById(R.id.tv_need_help);

		needHelpView.setOnClickListener(this);

		ratingBar = (RatingBar) findViewById(R.id.ratingBar);

		// Whole-star steps and indicator mode make the bar display-only; the user cannot change
		// the rating here.
		ratingBar.setStepSize(1.0f);

		ratingBar.setIsIndicator(true);

		// 司机评分
		giveRateView = (TextView) findViewById(R.id.text_info_giveRate);

		needHelpView = (TextView) findViewById(R.id.tv_need_help);
		needHelpView.setOnClickListener(this);

		orderTraceLayout = (LinearLayout) findViewById(R.id.history_order_trace);
		// 整个布局
		orderDetailLayout = findViewById(R.id.ll_history_order_detail);

		// 首先隐藏ui 加载数据后 显示
		orderDetailLayout.setVisibility(View.GONE);
		orderTraceLayout.setOnClickListener(this);

		// 费用详情
		detailArrowLayout = (RelativeLayout) findViewById(R.id.rl_detail_arrow);

		// 点评司机
		goCommentButton = (Button) findViewById(R.id.go_comment);

		goCommentButton.setOnClickListener(this);

		detailArrowLayout.setOnClickListener(this);

		// Overlay shown for help; clicking its background hides it again through onClick.
		needHelpChooseLayout = (View) findViewById(R.id.need_help_choose_layout);

		needHelpChooseContainer = (LinearLayout) findViewById(R.id.need_help_choose_container);

		needHelpChooseLayout.setOnClickListener(this);

		callDriverButton = (Button) findViewById(R.id.btn_call_driver);

		complainButton = (Button) findViewById(R.id.btn_to_complain);

		callDriverButton.setOnClickListener(this);
		complainButton.setOnClickListener(this);

	}

	// 请求并解析 订单历史详情
	private void requestOrderDetail(String token) {

		// With an empty token nothing is requested and no waiting dialog appears, so the detail
		// layout stays hidden.
		if (!TextUtils.isEmpty(token)) {

			showWaiting(getString(R.string.default_waiting));
			// 发送请求
			Hashtable<String, String> params = new Hashtable<String, String>();
			// The request names the API method and carries the user token and the order id.
			params.put("method", "c.order.history.detail");
			params.put("token", token);
			params.put("order_id", orderId);
			ApiClient.request(params, false,
					new ApiCallback() {

						@Override
						public void onResponse(String actionName,
								JSONObject jsonObject, com.androidquery.callback.AjaxStatus r) {

							// A null JSON body counts as a failed request. Otherwise the code
							// field selects success (0), the forwarded codes 1 and 2, or a direct
							// toast of the message for any other code.
							if (jsonObject != null) {

								try {
									responseCode = jsonObject.optInt("code");
									responseMessage = jsonObject
											.optString("message");

									if (responseCode == 0) {
										// 成功
										JSONObject jsonData = jsonObject
												.optJSONObject("data");

										// The share activity object is optional. It yields up to
										// three share sources, and each one stays null when its
										// part is missing.
										JSONObject shareActivityJsonObject = jsonData
												.optJSONObject("share_activity");

										ShareActivityInfo shareActivityInfo = null;

										ShareInfo shareInfo = null;

										BonusInfo bonusInfo = null;

										if (null != shareActivityJsonObject) {
											String title = shareActivityJsonObject
													.optString("title", "");
											String url = shareActivityJsonObject
													.optString("url", "");
											String imgUrl = shareActivityJsonObject
													.optString("imgUrl", "");
											String type = shareActivityJsonObject
													.optString("type", "-1000");
											String desc = shareActivityJsonObject
													.optString("desc", "");
											// Share activity info is built only with a non-empty
											// URL, so the share code in this class never receives
											// an entry without one.
											if (!TextUtils.isEmpty(url)) {
												shareActivityInfo = new ShareActivityInfo(
														title, url, imgUrl,
														type, desc);
											}

											JSONObject shareJsonObj = shareActivityJsonObject
													.optJSONObject("share_json");
											if (null != shareJsonObj) {
												shareInfo = new ShareInfo(
														shareJsonObj);
											}

											JSONObject clientJsonObj = shareActivityJsonObject
													.optJSONObject("client_json");
											if (null != clientJsonObj) {
												bonusInfo = new BonusInfo(
														clientJsonObj);
											}
				

										}
										String order_id = jsonData
												.optString("order_id");
										String start_time = jsonData
												.optString("start_time", "");
										String serve_time = jsonData
												.optString("serve_time", "");

										// Missing numeric fields default to 0 and missing text
										// fields to empty strings; the two addresses default to a
										// display string.
										int income = jsonData.optInt("income",
												0);
										double user_money = jsonData
												.optDouble("user_money", 0);

										String distance = jsonData
												.optString("distance");

										String driver_id = jsonData
												.optString("driver_id");
										String location_start = jsonData
												.optString(
														"location_start",
														getString(R.string.display_default_address));
										String location_end = jsonData
												.optString("location_end",
														getString(R.string.display_default_address));

										double vip = jsonData.optDouble("vip",
												0);

										int price = jsonData.optInt("price", 0);
										double cash_card_balance = jsonData
												.optDouble("cash_card_balance",
														0);
										String end_time = jsonData.optString(
												"end_time", "");
										String waiting_time = jsonData
												.optString("waiting_time", "");

										String time_cost = jsonData.optString(
												"time_cost", "");
										String subsidy_back = jsonData
												.optString("subsidy_back", "");

										String kilo_fee = jsonData.optString(
												"kilo_fee", "");

										String waiting_fee = jsonData
												.optString("waiting_fee", "");
										String subsidy = jsonData.optString(
												"subsidy", "");
										String tip = jsonData.optString("tip",
												"");
										String source = jsonData.optString(
												"source", "");
										String cast_type = jsonData.optString(
												"cast_type", "");
										String channel = jsonData.optString(
												"channel", "");

										// A field rather than a local, because the handler reads
										// it when choosing the rating section.
										isComment = jsonData
												.optString("is_comment");

										String level = jsonData
												.optString("level");

										JSONObject couponDetailObj = jsonData
												.optJSONObject("coupon_detail");

										// Created in every case, so the bean gets a coupon object
										// with default values when the response has none.
										OrderDetailBean.CouponDetail couponDetail = new OrderDetailBean.CouponDetail();

										if (couponDetailObj != null) {

											String camp_order_title = couponDetailObj
													.optString("name", "");
											int money = couponDetailObj
													.optInt("money", 0);

											couponDetail.money = money;
											couponDetail.name = camp_order_title;

											logger.debug(couponDetail.toString());
										}

										JSONArray settleFeeList = jsonData
												.optJSONArray("settle_fee");

										JSONArray collectionFeeList = jsonData
												.optJSONArray("collection_fee");

										List<OrderDetailBean.FeeItem> settleList = new ArrayList<OrderDetailBean.FeeItem>();

										List<OrderDetailBean.FeeItem> collectionList = new ArrayList<OrderDetailBean.FeeItem>();

										// Only entries with both a non-empty key and a non-empty
										// value are kept, in response order;
										// {"key":"tip","value":""}, for example, is dropped.
										if (settleFeeList != null
												&& settleFeeList.length() > 0) {

											for (int i = 0; i < settleFeeList
													.length(); i++) {
												// An element that is not an object makes
												// getJSONObject throw. The outer catch then ends
												// parsing and posts -1.
												JSONObject obj = settleFeeList
														.getJSONObject(i);

												if (obj != null) {
													String key = obj.optString(
															"key", "");
													String value = obj
															.optString("value",
																	"");

													if (!TextUtils.isEmpty(key)
															&& !TextUtils
																	.isEmpty(value)) {
														OrderDetailBean.FeeItem data = new OrderDetailBean.FeeItem(
																key, value);
														settleList.add(data);
													}

												}

											}

											logger.debug("settleFeeList ="
													+ settleList);

										}

										// Parsed with the same rules as the settle fee list.
										if (collectionFeeList != null
												&& collectionFeeList.length() > 0) {

											for (int i = 0; i < collectionFeeList
													.length(); i++) {
												JSONObject obj = collectionFeeList
														.getJSONObject(i);

												if (obj != null) {
													String key = obj.optString(
															"key", "");
													String value = obj
															.optString("value",
																	"");

													if (!TextUtils.isEmpty(key)
															&& !TextUtils
																	.isEmpty(value)) {
														OrderDetailBean.FeeItem data = new OrderDetailBean.FeeItem(
																key, value);
														collectionList
																.add(data);
													}

												}

											}

											logger.debug("collectionFeeList ="
													+ collectionList);

										}

										// 订单信息
										orderDetail = new OrderDetailBean(
												order_id, start_time,
												serve_time, income, distance,
												driver_id, location_start,
												location_end, vip,
												couponDetail, isComment, level,
												user_money, price,
												cash_card_balance, end_time,
												waiting_time, time_cost,
												subsidy, subsidy_back,
												kilo_fee, waiting_fee, tip,
												source, channel, cast_type,
												shareActivityInfo,
												collectionList, settleList,
												bonusInfo, shareInfo);

										// The driver object is read after the order bean is built.
										// If the response lacks it, the calls below throw and the
										// catch posts -1 instead of 0.
										JSONObject driver = jsonData
												.optJSONObject("driver");

										// 司机头像的地址、司机名字、电话、级别
										String driverId = driver
												.optString("driver_id");
										String name = driver.optString("name");
										String year = driver.optString("year");
										String state = driver
												.optString("state");
										String domicile = driver
												.optString("domicile");
										String new_level = driver
												.optString("new_level");
										String recommand = driver
												.optString("recommand");
										String recommandBeginTime = driver
												.optString("recommand_begin_time");
										String recommandEndTime = driver
												.optString("recommand_end_time");
										String goBack = driver
												.optString("goback");
										String serviceTimes = driver
												.optString("service_times");
										String driverDistance = driver
												.optString("distance");
										// optDouble without a fallback yields NaN when the
										// coordinate is missing.
										double driverLongitude = driver
												.optDouble("longitude");
										double driverLatitude = driver
												.optDouble("latitude");
										String pictureSmall = driver
												.optString("picture_small");

										String driverPhone = driver
												.optString("phone");

										String idCard = driver
												.optString("idCard");

										// 获取司机信息对像
										driverInfo = new OrderDriverInfo(
												driverId, name, year, state,
												domicile, new_level, recommand,
												recommandBeginTime,
												recommandEndTime, goBack,
												serviceTimes, driverDistance,
												driverLongitude,
												driverLatitude, pictureSmall,
												driverPhone, idCard);

										// Posting 0 only after both beans exist gives
										// handlerEDMessage complete data.
										mHandler
												.sendEmptyMessage(0);

									} else if (responseCode == 1) {
										mHandler
												.sendEmptyMessage(1);

									} else if (responseCode == 2) {
										mHandler
												.sendEmptyMessage(2);

									} else {
										// Other codes bypass the handler, so the waiting dialog is
										// hidden here directly.
										hideWaiting();
										ToastUtil2.show(
												HistoryOrderDetailActivity.this,
												responseMessage);
									}

								} catch (Exception e) {
									e.printStackTrace();
									// Any parse failure maps to -1, which the handler shows as a
									// network failure toast.
									mHandler.sendEmptyMessage(-1);
								}

							} else {

								handleRequestFailure();

							}

						}
					});
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.history_order_trace:
			openOrderTrace();
			break;
		case R.id.rl_detail_arrow:

			// Fee details open only once a loaded order with an id exists; the whole bean travels
			// in the Intent.
			if (orderDetail != null
					&& !TextUtils.isEmpty(orderDetail.order_id)) {
				Intent intent = new Intent(HistoryOrderDetailActivity.this,
						OrderFeeDetailActivity.class);
				intent.putExtra("order_detail", orderDetail);
				startActivity(intent);
			}

			break;

		case R.id.go_comment:
			// Opened with request code 901; onActivityResult reloads this page when the comment
			// screen returns result code 901.
			Intent intent = new Intent();
			intent.putExtra("order_id", orderId);
			intent.putExtra("driver_id", orderDetail.driver_id);
			intent.setClass(HistoryOrderDetailActivity.this,
					CommentActivity.class);
			startActivityForResult(intent, 901);

			break;

		case R.id.tv_need_help:
			// The overlay is made visible before animating, because an invisible view shows no
			// animation.
			needHelpChooseLayout.setVisibility(View.VISIBLE);
			showNeedHelpChooser();

			break;

		case R.id.red_packet:
			shareRedPacket();
			break;

		case R.id.go_back:
			EDJApp.startHomeActivity(this);
			break;

		case R.id.need_help_choose_layout:
			hideNeedHelpChooser();
			break;

		case R.id.btn_call_driver:
			hideNeedHelpChooser();
			// ACTION_CALL places the call directly to the driver's number rather than opening the
			// dialer.
			Intent intentCallDd = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + driverInfo.phone));
			startActivity(intentCallDd);
			break;

		case R.id.btn_to_complain:
			hideNeedHelpChooser();
			Intent complainIntent = new Intent(HistoryOrderDetailActivity.this,
					ComplainDriverActivity.class);
			complainIntent.putExtra("order_id", orderDetail.order_id);
			startActivity(complainIntent);
			break;

		case R.id.btnRight:
			EDJApp.startHomeActivity(this);
			break;

		default:
			break;

		}

	}

	// 显示需要帮助

	private void showNeedHelpChooser() {

		// Both animations run for 400 ms: the button container slides up while the overlay fades
		// in.
		Animation slideIn = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in);

		slideIn.setDuration(400);

		Animation alphaIn = AnimationUtils.loadAnimation(this,
				R.anim.pop_alpha_in);

		alphaIn.setDuration(400);

		needHelpChooseContainer.startAnimation(slideIn);
		needHelpChooseLayout.startAnimation(alphaIn);
	}

	// 隐藏需要帮助

	private void hideNeedHelpChooser() {

		Animation slideOut = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_out);

		slideOut.setDuration(400);

		Animation alphaOut = AnimationUtils.loadAnimation(this,
				R.anim.pop_alpha_out);
		alphaOut.setDuration(400);
		// GONE is set only when the fade-out ends, so the overlay stays on screen while both exit
		// animations run.
		alphaOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				needHelpChooseLayout.setVisibility(View.GONE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		needHelpChooseContainer.startAnimation(slideOut);
		needHelpChooseLayout.startAnimation(alphaOut);

	}

	private void openOrderTrace() {
		// The trace screen opens only when an order id is known.
		if (!TextUtils.isEmpty(orderId)) {
			OrderTraceActivity.start(this, orderId);
		}
	}

	private void goToOrderHistory() {
		Intent intent = new Intent(this, OrderHistoryActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an order history screen already in the task and removes
		// the screens above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void handleRequestFailure() {

		// The network tip appears only when the device is offline; the waiting dialog and the
		// title's right view are hidden either way.
		if (!AppUtil.isNetworkAvailable(HistoryOrderDetailActivity.this)) {
			DialogUtils.showNetworkErrorTip(this);
		}

		hideWaiting();
		titleRightView.setVisibility(View.GONE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 如果发表评论返回，刷新页面
		if (resultCode == 901 || requestCode == 1001) {
			parseIntentExtras();
		}

		// 如果评论，则返回给list
		if (resultCode == 901) {
			// Remembered so the screen that opened this page learns of the new comment when the
			// user leaves.
			commentSubmitted = true;
		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		switch (event.getAction()) {

		// The result is set on the back key's down event, before default handling finishes the
		// activity, and the event is still passed on.
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				setCommentResultIfNeeded();
				break;
			}

			break;

		default:
			break;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onTitleBack() {
		// The title back button sets the same result before finishing.
		setCommentResultIfNeeded();
		finish();
	}

	private void setCommentResultIfNeeded() {
		if (commentSubmitted) {
			setResult(901, new Intent());
		}
	}

	private static class ImageDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every listener in the process and each
		 * avatar URI fades in only the first time it is shown.
		 */
		static final List<String> displayedUris = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;

				loadedImage = AppUtil.processBitmap(loadedImage);

				imageView.setImageBitmap(loadedImage);

				boolean firstDisplay = !displayedUris.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedUris.add(imageUri);
				}
			}
		}
	}

	/**
	 * Starts false; onActivityResult sets it and setCommentResultIfNeeded reads it.
	 */
	private boolean commentSubmitted;
}
