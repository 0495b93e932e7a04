/*
 * Renders the bottom panel for a current ride order. It holds a driver card, a function bar (call
 * driver, contact service, cancel) and a second area that can show distance and time, the fare, a
 * pay button or the cancellation fee. The constructor inflates the layout, looks up the views and
 * routes every clickable view to one onClick dispatcher. resetLayout hides the parts that depend
 * on each poll, and bindOrder then stores the order ids and sets visibilities by order status.
 * showDistanceTime, showPayConfirm and showCancelFee can also be called on their own. The flags
 * distanceKnown and arrivingShown and the field ratedOrderId last for the life of the view, so
 * they carry over from one bind to the next.
 */
package cn.obbetor.android.client.module.shouqi.ui.current;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppGlobals;
import cn.obbetor.android.client.config2.ConfigManager;
import cn.obbetor.android.client.core.config2.model.ServiceConfig;
import cn.obbetor.android.client.module.shouqi.api.response.OrderDetailResponse2;
import cn.obbetor.android.client.evaluate.ui.CommentDialog;
import cn.obbetor.android.client.shouqi.order.OrderState;
import cn.obbetor.android.client.ui.view.BaseView;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.CircleTransformation;
import cn.obbetor.android.client.util.DialogUtils;

import com.bumptech.glide.Glide;

import java.util.Locale;

/**
 * 首汽当前订单-底部状态区
 */

public class SQBottomStatusView extends BaseView implements View.OnClickListener, CommentDialog.CommentListener {

	/**
	 * Row that holds the driver card; bindOrder shows it only when the order has both a driver
	 * name and a driver id.
	 */
	private RelativeLayout driverContainer;
	// LinearLayout root = LinearLayout(司机信息) + func_layout(功能按钮)
	private LinearLayout rootLayout;
	// second = 费用信息/取消费用信息
	private LinearLayout secondView;
	private TextView tipView;
	private View lineOne;
	// 司机头像、姓名、星级、车牌号、车型、车颜色、车实景图
	private ImageView driverIconView;
	private TextView driverNameView;
	private ImageView starIconView;
	private TextView starView;
	private TextView carNumView;
	private TextView carNameView;
	private TextView carColorView;
	private ImageView carImageView;
	private LinearLayout funcLayout;
	private TextView callPhoneView; // 呼叫司机
	private TextView contactKfView; // 联系客服
	private TextView cancelOrderView; // 取消订单
	private TextView cancelFeeQuestionView;
	private LinearLayout beforeServiceLayout; // 司机开始接单前
	private LinearLayout afterServiceLayout; // 服务开始后
	private TextView fpDestoryView; // 开发票消耗文案
	private TextView fpCancelDestoryView; // 取消订单开发票文案
	private Context context;
	private TextView priceView; // 价格
	private TextView unitView; // 单位
	private TextView feeQuestionView; // 费用详情提示？
	private TextView distanceNumView; // 距离数
	private TextView distanceUnitView; // 距离单位
	private TextView timeNumView; // 时间（分钟）
	private TextView commentDriverView; // 评价司机
	private String orderId;
	private String orderToken;
	private String orderNo;
	/**
	 * Set to true the first time an ARRIVING order is bound and never cleared in this class.
	 */
	private boolean arrivingShown = false; // 开始订单显示
	private int orderStatus;
	/**
	 * Set by showDistanceTime and never cleared; while it is false, an IN_PROGRESS bind keeps the
	 * second area and the after-service area hidden.
	 */
	private boolean distanceKnown = false; // 已展示距离、时间
	private FrameLayout cancelOrderButton; // 取消订单
	private OrderActionListener callback; // 回调接口
	private double amount; // 支付金额
	private TextView confirmPayView;
	private View cancelLine; // 取消订单上方分割线
	private RelativeLayout feeInfoLayout; // 费用相关信息-新
	private View cancelDescView; // 取消描述-新
	private TextView cancelFeeView; // 取消订单费用-新
	private TextView cancelUnitView;
	private View noFeeView; // 未产生费用的取消订单
	private View withFeeView; // 产生费用的取消订单
	private TextView prepayQueryView; // 任客费用查询
	private View cancelDivider;
	private View lineTwo;
	/**
	 * Package-private; bindDriverInfo writes it from getPhoneSafe and the call-driver click dials
	 * it.
	 */
	String driverPhone;
	private String orderPhone;
	/**
	 * Resolved once in findViews; used by both the call dialog and the invoice dialog.
	 */
	private String serviceHotline;
	/**
	 * Id of an order rated through this view, so later polls of the same order keep the comment
	 * button hidden.
	 */
	private String ratedOrderId; // 已评价的订单

	/**
	 * Maps a rating string to a star drawable using only its whole-number part: "4.8" is cut at
	 * the dot to "4" and gives stars_4, and "5" gives stars_5. Empty or null input gives stars_1.
	 */
	public int starsDrawable(String starPoint) {
		int stars = 0;
		if (TextUtils.isEmpty(starPoint)) {
			return R.drawable.stars_1;
		}
		if (starPoint.contains(".")) {
			int index = starPoint.indexOf(".");
			stars = AppUtil.parseInt(starPoint.substring(0, index));
		} else {
			stars = AppUtil.parseInt(starPoint);
		}

		// The local variable first holds the star count and is then overwritten with a drawable
		// id. A count outside 1..5, such as 0 or 7, returns 0, and bindDriverInfo passes that 0 to
		// setImageResource.
		switch (stars) {
		case 1:
			stars = R.drawable.stars_1;
			break;
		case 2:
			stars = R.drawable.stars_2;
			break;
		case 3:
			stars = R.drawable.stars_3;
			break;
		case 4:
			stars = R.drawable.stars_4;
			break;
		case 5:
			stars = R.drawable.stars_5;
			break;
		default:
			stars = 0;
			break;
		}

		return stars;
	}

	/**
	 * Every listener is this view, so onClick tells the sources apart by view id; price, unit and
	 * both cancel-fee texts are clickable and all open the fee query.
	 */
	public void bindClicks() {
		callPhoneView.setOnClickListener(this);
		contactKfView.setOnClickListener(this);
		cancelOrderView.setOnClickListener(this);
		cancelOrderButton.setOnClickListener(this);
		feeQuestionView.setOnClickListener(this);
		cancelFeeQuestionView.setOnClickListener(this);
		fpDestoryView.setOnClickListener(this);
		fpCancelDestoryView.setOnClickListener(this);
		commentDriverView.setOnClickListener(this);
		confirmPayView.setOnClickListener(this);
		priceView.setOnClickListener(this);
		unitView.setOnClickListener(this);
		prepayQueryView.setOnClickListener(this);
		cancelFeeView.setOnClickListener(this);
		cancelUnitView.setOnClickListener(this);
	}

	/**
	 * Must run after the layout is inflated into this view, because findViewById searches its
	 * children; it also resolves the service hotline.
	 */
	public void findViews() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_root_view);
		secondView = (LinearLayout) findViewById(R.id.ll_second_view);
		beforeServiceLayout = (LinearLayout) findViewById(R.id.ll_driver_before_sevice);
		afterServiceLayout = (LinearLayout) findViewById(R.id.ll_driver_after_service);
		tipView = (TextView) findViewById(R.id.tv_tip);
		lineOne = findViewById(R.id.id_v_line1);
		cancelDivider = findViewById(R.id.view_cancel_line);
		lineTwo = findViewById(R.id.id_v_line2);
		driverIconView = (ImageView) findViewById(R.id.iv_driver_icon);
		driverNameView = (TextView) findViewById(R.id.tv_driver_name);
		carNumView = (TextView) findViewById(R.id.tv_car_num);
		starIconView = (ImageView) findViewById(R.id.iv_star);
		starView = (TextView) findViewById(R.id.tv_star);
		carNameView = (TextView) findViewById(R.id.tv_car_name);
		carColorView = (TextView) findViewById(R.id.tv_car_color);
		carImageView = (ImageView) findViewById(R.id.iv_car_image);
		funcLayout = (LinearLayout) findViewById(R.id.id_ll_sq_func);
		driverContainer = (RelativeLayout) findViewById(R.id.id_rl_driver_container);
		callPhoneView = (TextView) findViewById(R.id.tv_call_phone);
		contactKfView = (TextView) findViewById(R.id.tv_contact_kf);
		cancelOrderView = (TextView) findViewById(R.id.tv_cancel_order);
		priceView = (TextView) findViewById(R.id.tv_price);
		unitView = (TextView) findViewById(R.id.tv_unit);
		feeQuestionView = (TextView) findViewById(R.id.tv_fee_question);
		cancelFeeQuestionView = (TextView) findViewById(R.id.tv_cancel_fee_question);
		fpDestoryView = (TextView) findViewById(R.id.fp_destory);
		fpCancelDestoryView = (TextView) findViewById(R.id.fp_cancel_destory);
		distanceNumView = (TextView) findViewById(R.id.tv_distance_num);
		distanceUnitView = (TextView) findViewById(R.id.id_tv_distance_unit);
		timeNumView = (TextView) findViewById(R.id.tv_time_num);
		commentDriverView = (TextView) findViewById(R.id.tv_comment_driver);
		cancelOrderButton = (FrameLayout) findViewById(R.id.fl_cancel_order);
		confirmPayView = (TextView) findViewById(R.id.tv_confirm_pay);
		cancelLine = findViewById(R.id.line_cancel);
		feeInfoLayout = (RelativeLayout) findViewById(R.id.rl_fee_info);
		cancelDescView = findViewById(R.id.ll_cancel_desc);
		noFeeView = findViewById(R.id.ll_cancel_no_fee);
		withFeeView = findViewById(R.id.rl_cancel_with_fee);
		cancelFeeView = (TextView) findViewById(R.id.tv_cancel_fee);
		cancelUnitView = (TextView) findViewById(R.id.tv_cancel_unit);
		prepayQueryView = (TextView) findViewById(R.id.id_tv_prepay_query);
		ServiceConfig serviceConfig = ConfigManager.getInstance().getCached(ServiceConfig.class);
		// Falls back to a fixed number when there is no cached ServiceConfig or its phone is
		// empty.
		if (serviceConfig == null || TextUtils.isEmpty(serviceConfig.phone)) {
			serviceHotline = "12345678";
		} else {
			serviceHotline = serviceConfig.phone;
		}

	}

	/**
	 * 弹出评价对话框
	 */
	public void showCommentDialog() {
		// Uses the ids and rider phone from the most recent bindOrder, so a bind must come first;
		// registering this view as listener lets onRated hide the comment button.
		CommentDialog dialog = new CommentDialog(this.context, orderId, orderToken, orderPhone);
		dialog.setListener(this);
		dialog.show();
	}

	/**
	 * 弹出呼叫对话框
	 */
	public void showCallDialog() {
		// Formats the hotline into the kefu string. Only the right ("呼叫") button opens the dialer
		// through ACTION_DIAL, which fills in the number without placing the call, and either
		// button dismisses the dialog.
		String message = String.format(context.getResources().getString(R.string.kefu), this.serviceHotline);
		DialogUtils.showDialogNoGravity(this.context, null, message, 2, "取消", "呼叫", "", new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, ConfirmDialog.DialogButton which) {
				if (which == ConfirmDialog.DialogButton.RIGHT) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceHotline));
					context.startActivity(intent);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * 弹出发票对话框
	 */
	public void showInvoiceDialog() {
		// Works like showCallDialog but with the fapiao text; its right button also dials the
		// service hotline.
		String message = String.format(context.getResources().getString(R.string.fapiao), this.serviceHotline);
		DialogUtils.showDialogNoGravity(this.context, null, message, 2, "取消", "呼叫", "", new ConfirmDialog.DialogClickListener() {
			@Override
			public void onClick(Dialog dialog, ConfirmDialog.DialogButton which) {
				if (which == ConfirmDialog.DialogButton.RIGHT) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + serviceHotline));
					context.startActivity(intent);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * The order matters: inflate before findViews so the children exist, and findViews before
	 * bindClicks so the listeners are attached to views that are not null. The saved context is
	 * later used for dialogs, Glide and starting activities.
	 */
	public SQBottomStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.sq_view_bottom, this);
		findViews();
		bindClicks();
	}

	/**
	 * 每次轮询重置控件
	 */
	public void resetLayout() {
		// 隐藏控件
		tipView.setVisibility(View.GONE);
		// Also makes rootLayout visible again, because a BOOKING order without a driver hides it
		// in bindOrder and that would otherwise carry over to the next poll.
		cancelOrderButton.setVisibility(View.GONE);
		cancelLine.setVisibility(View.GONE);
		afterServiceLayout.setVisibility(GONE);
		rootLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The dial and cancel cases only build an intent, which is started once at the end; the
		// fee, prepay and pay cases call the callback, so setCallback must have been called before
		// those views are tapped.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_contact_kf:
			showCallDialog();
			break;
		case R.id.tv_call_phone: // 调用系统程序打电话
			// driverPhone comes from the last bindDriverInfo, which skips BOOKING orders without a driver.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + driverPhone));
			break;
		case R.id.fl_cancel_order:
		case R.id.tv_cancel_order:
			// orderNo comes from the last bindOrder and is passed under the key SQ_KEY_ORDER_NO.
			intent = new Intent(context, SQCancelReasonActivity.class).putExtra("SQ_KEY_ORDER_NO", orderNo);
			break;
		case R.id.id_tv_prepay_query:
			callback.onPrepayQuery();
			break;
		case R.id.tv_cancel_fee:
		case R.id.tv_cancel_unit:
		case R.id.tv_price:
		case R.id.tv_unit:
			callback.onFeeQuery();
			break;
		case R.id.tv_cancel_fee_question:
		case R.id.tv_fee_question:
			showCallDialog();
			break;

		case R.id.fp_destory:
		case R.id.fp_cancel_destory:
			showInvoiceDialog();
			break;
		case R.id.tv_comment_driver:
			showCommentDialog();
			break;
		case R.id.tv_confirm_pay:
			callback.onPay(amount);
			break;
		default:
			break;
		}
		if (null != intent) {
			context.startActivity(intent);
		}
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRated(int score) {
		// Records which order was rated, so the paid-status branches of bindOrder and
		// showCompletedPrice keep the comment button hidden on later polls of that same order.
		ratedOrderId = orderId;
		commentDriverView.setVisibility(GONE);
	}

	/**
	 * 绑定订单信息到控件
	 *
	 * @param bean
	 */
	public void bindOrder(OrderDetailResponse2 bean) {
		// 司机信息
		bindDriverInfo(bean);
		// 通信信息
		orderId = bean.getOrderNo();
		orderToken = bean.getPartnerOrderNo();
		// orderId and orderNo both take getOrderNo: orderId feeds the comment dialog and the rated
		// check, and orderNo feeds the cancel screen. orderToken holds the partner order number.
		orderStatus = bean.getOrderCurStatus();
		orderPhone = bean.getRiderPhone();
		orderNo = bean.getOrderNo();
		// This only sets a starting visibility; showCancelFee and showCompletedPrice below hide
		// the tip again whatever its content.
		if (TextUtils.isEmpty(bean.getTips())) {
			tipView.setVisibility(GONE);
		} else {
			tipView.setVisibility(VISIBLE);
		}
		// A BOOKING order counts as dispatched only when both the driver name and the driver id
		// are non-empty. canChange is true when there is no prepay URL, and showCancelFee then
		// hides the prepay query link.
		if (bean.getOrderCurStatus() == OrderState.BOOKING.getCode()) {// 订单已创建
			if (!TextUtils.isEmpty(bean.getNameSafe()) && !TextUtils.isEmpty(bean.getDriverId())) { // 已派单
				boolean canChange = TextUtils.isEmpty(bean.getPrePayUrl());
				showCancelFee(bean.getCancelFee(), canChange);
			} else {
				// A BOOKING order with no driver hides the whole root; resetLayout shows it again
				// on the next poll.
				rootLayout.setVisibility(View.GONE);
			}
		} else if (bean.getOrderCurStatus() == OrderState.SYS_CANCELED.getCode() || bean.getOrderCurStatus() == OrderState.CS_CANCELED.getCode()) {
			showCancelFee(bean.getCancelFee(), TextUtils.isEmpty(bean.getPrePayUrl()));
		} else if (bean.getOrderCurStatus() == OrderState.ACCEPTED.getCode() || bean.getOrderCurStatus() == OrderState.REASSIGN.getCode()
				|| bean.getOrderCurStatus() == OrderState.SETOUT.getCode()) { // 已接受/改派/开始赶往
			rootLayout.setVisibility(View.VISIBLE);
			secondView.setVisibility(View.VISIBLE);
			// Tips may carry HTML markup, so they are parsed with Html.fromHtml before being set.
			tipView.setText(Html.fromHtml(bean.getTips()));
		} else if (bean.getOrderCurStatus() == OrderState.ARRIVING.getCode()) { // 司机到达
			rootLayout.setVisibility(View.VISIBLE);
			secondView.setVisibility(View.VISIBLE);
			if (!arrivingShown) {
				arrivingShown = true;
			}
			tipView.setText(Html.fromHtml(bean.getTips()));
		} else if (bean.getOrderCurStatus() == OrderState.IN_PROGRESS.getCode()) {// 开始服务
			beforeServiceLayout.setVisibility(View.GONE);
			rootLayout.setVisibility(View.VISIBLE);
			secondView.setVisibility(View.GONE);
			tipView.setText(Html.fromHtml(bean.getTips()));
			// While the trip is in progress, the second area stays hidden until showDistanceTime
			// has run at least once; after that it is shown on every bind together with the
			// after-service area.
			if (distanceKnown) {
				secondView.setVisibility(View.VISIBLE);
				afterServiceLayout.setVisibility(View.VISIBLE);

			}
		} else if (bean.getOrderCurStatus() == OrderState.COMPLETED.getCode()) { // 订单完成-待确认费用
			// Only stores the amount that the confirm-pay button later sends to onPay; the visible
			// pay controls come from showPayConfirm.
			this.amount = bean.getPayAmount();
		} else if (bean.getOrderCurStatus() == OrderState.CUSTOMER_CANCELED.getCode() || // 乘客取消
				bean.getOrderCurStatus() == OrderState.ORDER_CANCEL_NOPAY.getCode() ||  // 未支付取消
				bean.getOrderCurStatus() == OrderState.DRIVER_OVERTIME_CANCELED.getCode()) {
			showCancelFee(bean.getCancelFee(), TextUtils.isEmpty(bean.getPrePayUrl()));
		} else if (bean.getOrderCurStatus() == OrderState.OFFLINE_PAY.getCode()) { // 线下支付
			// Hides the comment button if this order was already rated here; showCompletedPrice
			// then runs the same check again.
			commentDriverView.setVisibility(TextUtils.equals(orderId, ratedOrderId) ? GONE : VISIBLE);
			showCompletedPrice(bean.getPayAmount());
		} else if (bean.getOrderCurStatus() == OrderState.ONLINE_PAY_TO_EDJ.getCode() || // 线上支付-待返回
				bean.getOrderCurStatus() == OrderState.ONLINE_PAY.getCode()) {// 在线支付
			commentDriverView.setVisibility(TextUtils.equals(orderId, ratedOrderId) ? GONE : VISIBLE);
			showCompletedPrice(bean.getPayAmount());
		}

		// This runs after every status branch, so it decides the driver row, the function bar and
		// the dividers for all statuses, except that paid orders keep the function bar hidden. A
		// driver counts as present only when both the name and the id are non-empty.
		if (!TextUtils.isEmpty(bean.getNameSafe()) && !TextUtils.isEmpty(bean.getDriverId())) {
			lineOne.setVisibility(View.VISIBLE);
			cancelDivider.setVisibility(View.VISIBLE);
			lineTwo.setVisibility(View.VISIBLE);
			driverContainer.setVisibility(View.VISIBLE);
			// Paid statuses keep the function bar hidden here, otherwise this line would show
			// again the bar that showCompletedPrice just hid.
			funcLayout.setVisibility(bean.getOrderCurStatus() == OrderState.OFFLINE_PAY.getCode()
					|| bean.getOrderCurStatus() == OrderState.ONLINE_PAY_TO_EDJ.getCode()
					|| bean.getOrderCurStatus() == OrderState.ONLINE_PAY.getCode() ? View.GONE : View.VISIBLE);
		} else {
			driverContainer.setVisibility(View.GONE);
			funcLayout.setVisibility(View.GONE);
			lineOne.setVisibility(View.GONE);
			cancelDivider.setVisibility(View.GONE);
			lineTwo.setVisibility(View.GONE);
		}

	}

	// 回调接口设值
	public void setCallback(OrderActionListener callback) {
		this.callback = callback;
	}

	/**
	 * onPay receives the amount stored by a COMPLETED bind, onFeeQuery is fired by taps on the
	 * price and fee texts, and onPrepayQuery by the prepay query link.
	 */
	public interface OrderActionListener {
		void onPay(double price); // 支付

		void onFeeQuery(); // 费用-查询

		void onCallDriver(); // 呼叫司机

		void onConfirm(); // 确认乘车

		void onPrepayQuery(); // 任客费用查询
	}

	/**
	 * 绑定页面司机信息
	 */
	public void bindDriverInfo(OrderDetailResponse2 bean) {
		// A booking order without an assigned driver has no driver details yet, so nothing is loaded.
		if (bean.getOrderCurStatus() == OrderState.BOOKING.getCode()
				&& (TextUtils.isEmpty(bean.getNameSafe()) || TextUtils.isEmpty(bean.getDriverId()))) {
			return;
		}
		// With no photo URL the default avatar itself is loaded through the same circle transform,
		// so the avatar is round in both cases.
		if (TextUtils.isEmpty(bean.getPhotoSrc())) {
			Glide.with(context).load(R.drawable.default_driver_shouqi).error(R.drawable.default_driver_shouqi)
					.transform(new CircleTransformation()).placeholder(R.drawable.default_driver_shouqi).into(driverIconView);
		} else {
			Glide.with(context).load(bean.getPhotoSrc()).error(R.drawable.default_driver_shouqi).transform(new CircleTransformation())
					.placeholder(R.drawable.default_driver_shouqi).into(driverIconView);
		}
		driverNameView.setText(bean.getNameSafe());
		starIconView.setImageResource(starsDrawable(bean.getDriverRate()));
		// The rating string is shown as received with "分" appended, for example "4.8" becomes
		// "4.8分".
		starView.setText(String.format(Locale.getDefault(), "%s分", bean.getDriverRate()));

		carNumView.setText(bean.getLicensePlates());
		carNameView.setText(bean.getModelName());
		carColorView.setText(bean.getVehicleColor());
		// With no vehicle picture the default car drawable is loaded directly; otherwise it also
		// serves as the placeholder and the error image.
		if (TextUtils.isEmpty(bean.getVehiclePic())) {
			Glide.with(context).load(R.drawable.default_car).into(carImageView);
		} else {
			Glide.with(context).load(bean.getVehiclePic()).error(R.drawable.default_car).placeholder(R.drawable.default_car).into(carImageView);
		}
		driverPhone = bean.getPhoneSafe();

	}

	/**
	 * 仅仅显示价格
	 * 
	 * @param price
	 */
	public void showPriceOnly(double price) {
		// Switches the second area to the fee layout and away from the cancellation text. The
		// price uses two decimals in the default locale, so 35.5 shows as "35.50".
		afterServiceLayout.setVisibility(GONE);
		beforeServiceLayout.setVisibility(View.VISIBLE);
		feeInfoLayout.setVisibility(View.VISIBLE);
		cancelDescView.setVisibility(View.GONE);
		priceView.setText(String.format(Locale.getDefault(), "%.2f", price));

	}

	/**
	 * 显示取消订单费用描述 - 无费用产生时，区分是否产生任客费用
	 * 
	 * @param fee
	 * @param isOpenTobook true 未产生任客费用 false 已产生任客费用
	 */
	public void showCancelFee(double fee, boolean isOpenTobook) {

		// Resets the second area to the cancellation layout and hides the cancel button, its
		// divider and the tip before choosing which fee variant to show.
		secondView.setVisibility(View.VISIBLE);
		feeInfoLayout.setVisibility(View.GONE);
		cancelDescView.setVisibility(View.VISIBLE);
		cancelOrderButton.setVisibility(View.GONE);
		cancelLine.setVisibility(View.GONE);
		tipView.setVisibility(View.GONE);

		// Any positive fee uses the with-fee variant, so 12.0 shows "12.00". A fee of zero or less
		// uses the no-fee variant, and the prepay query link appears only when isOpenTobook is
		// false, which bindOrder passes when a prepay URL exists.
		if (fee > 0.00) {
			withFeeView.setVisibility(View.VISIBLE);
			noFeeView.setVisibility(View.GONE);
			cancelFeeView.setText(String.format(Locale.getDefault(), "%.2f", fee));
		} else {
			if (isOpenTobook) {
				prepayQueryView.setVisibility(GONE);
			} else {
				prepayQueryView.setVisibility(VISIBLE);
			}
			noFeeView.setVisibility(View.VISIBLE);
			withFeeView.setVisibility(View.GONE);

		}
	}

	/**
	 * 仅展示确认支付费用入口
	 * 
	 * @param showPayFunc
	 * @param price
	 */
	public void showPayConfirm(boolean showPayFunc, double price) {
		// Always applies the same hiding as resetLayout and shows the second area. The pay button
		// and price are filled only when showPayFunc is true, so 42.5 gives "确认支付42.50元" and
		// "42.50"; when it is false the fee layout keeps whatever visibility it had before.
		tipView.setVisibility(View.GONE);
		cancelOrderButton.setVisibility(View.GONE);
		cancelLine.setVisibility(View.GONE);
		afterServiceLayout.setVisibility(GONE);
		rootLayout.setVisibility(View.VISIBLE);
		secondView.setVisibility(View.VISIBLE);

		if (showPayFunc) {
			feeInfoLayout.setVisibility(View.VISIBLE);
			beforeServiceLayout.setVisibility(View.VISIBLE);
			confirmPayView.setVisibility(View.VISIBLE);
			confirmPayView.setText(String.format(Locale.getDefault(), "确认支付%.2f元", price));
			priceView.setText(String.format(Locale.getDefault(), "%.2f", price));
		}

	}

	/**
	 * 展示距离、时间，并设置标识
	 *
	 * @param distance
	 * @param seconds
	 */
	public void showDistanceTime(int distance, int seconds) {
		String distanceStr = "";
		// Math.round on a float rounds halves up, so 89 s gives 1.48 and then 1 minute, while 90 s
		// gives 1.5 and then 2 minutes.
		int minutes = Math.round(seconds / 60f); // 秒转分钟
		// At 1000 m or more the distance is shown in kilometres with one decimal, so 2340 shows as
		// "2.3" 公里. Below that it is shown in whole metres, so 999 shows as "999" 米.
		if (distance >= 1000) {
			distanceStr = String.format(Locale.getDefault(), "%.1f", ((float) distance / 1000));
			distanceUnitView.setText("公里");
		} else {
			distanceUnitView.setText("米");
			distanceStr = distance + "";
		}
		distanceNumView.setText(distanceStr);
		timeNumView.setText(String.valueOf(minutes));
		// Lets later IN_PROGRESS binds show the distance and time area.
		distanceKnown = true;
	}

	/**
	 * 订单完成状态下不显示原有的FuncLayout，显示价格与评价司机
	 *
	 * @param price
	 */
	public void showCompletedPrice(double price) {
		// Hides the function bar, pay button, tip and cancel controls, sets the comment button by
		// the rated check, and hands the price to showPriceOnly for display.
		secondView.setVisibility(View.VISIBLE);
		cancelOrderButton.setVisibility(View.GONE);
		cancelLine.setVisibility(View.GONE);
		confirmPayView.setVisibility(View.GONE);
		tipView.setVisibility(View.GONE);
		funcLayout.setVisibility(View.GONE);
		commentDriverView.setVisibility(TextUtils.equals(orderId, ratedOrderId) ? View.GONE : View.VISIBLE);
		showPriceOnly(price);

	}
}
