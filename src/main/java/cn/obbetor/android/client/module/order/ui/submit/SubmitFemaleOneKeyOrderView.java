/*
 * One-key order form for the female-driver service. Users who are both verified and
 * female-verified see the order panel, and others see the verify panel. This is decided at
 * construction and again on each LoginEvent. Every click first needs a top activity, no fast
 * click, a network connection and a logged-in session. Submit then goes through
 * validateBeforeSubmit and a confirm dialog before submitOrder sends a SubmitOneKeyReqModel with
 * source "170" and at most one coupon. Choosing an end address hides the address picker and shows
 * the route, and reset brings the picker back.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.app.launch.ActivityLauncher;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.module.account.event.LoginEvent;

import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.order.manager.OrderManager;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;
import cn.obbetor.android.client.module.order.ui.driver.FemaleIdentityVerifyActivity;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogButton;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogClickListener;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import java.util.ArrayList;

import org.json.JSONObject;

@ViewMapping(R.layout.view_submit_one_key_female_order)
public class SubmitFemaleOneKeyOrderView extends BaseSubmitOrderView implements View.OnClickListener {

	@ViewMapping(R.id.ll_verify_view)
	private View verifyView;
	
	@ViewMapping(R.id.btn_verify_name)
	private Button verifyButton;
	
	@ViewMapping(R.id.ll_order_view)
	private View orderView;
	
	@ViewMapping(R.id.view_estimate_container)
	private View estimateContainer;
	
	@ViewMapping(R.id.btn_submit)
	private Button submitButton;
	
	public SubmitFemaleOneKeyOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(ViewMapUtil.map(this));
		// Runs after mapping, so both panels exist when their visibility is set.
		updateVerifyState();
	}

	public void updateVerifyState() {
		UserInfo account = UserSession.getUserInfo();
		// With no user info, both panels keep the visibility from the layout.
		if (account!=null) {
			// Both flags must be true to show the order panel.
			if (account.isVerified()&&account.isFemaleVerified()) {
				orderView.setVisibility(View.VISIBLE);
				verifyView.setVisibility(View.GONE);
			} else {
				orderView.setVisibility(View.GONE);
				verifyView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		verifyButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		addressView.setEndAddressVisible(true);
		addressView.setSwitchVisible(false);
		addressView.setStartAddressEnabled(true, null);
	}
	
	@Override
	public void onClick(View v) {
		Activity activity = EDJApp.getInstance().getTopActivity();
		if( activity == null || AppUtil.isFastClick()) {
			return;
		}
		
		if( !AppUtil.isNetworkAvailable(activity)) {
			DialogUtils.showNetworkErrorTip(activity);			
			return;
		}

		if( !UserSession.isLoggedIn() ) {
			// A user who is not logged in is sent to the launcher's activity, and the click goes
			// no further.
			ActivityLauncher.create().startActivity(activity);
			return;
		}
		
		switch( v.getId() ) {
		case R.id.btn_submit:
			// The result arrives through a callback. true leads to the confirmation dialog, and
			// false stops silently because each failed check handles its own feedback.
			validateBeforeSubmit(new ResultCallback<Boolean>() {
				@Override
				public void onResult(Boolean success) {
					if (success) {
						showConfirmDialog();
					}
				}
			});
			break;
		case R.id.btn_verify_name:
			// Users already female-verified, and users not verified at all, are logged and sent to
			// the verification screen. Only verified users without female verification get the
			// apology toast.
			if (UserSession.getUserInfo().isFemaleVerified()) {
				StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.verify.click", "female_verify");
				FemaleIdentityVerifyActivity.start(true);
			} else {
				if (!UserSession.getUserInfo().isVerified()) {
					StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.verify.click", "female_verify");
					FemaleIdentityVerifyActivity.start(true);
				} else {
					ToastUtil.showMessage(getContext().getResources().getString(R.string.sory_for_verify));
				}
			}
			break;
		default:
			break;
		}
	}
	
	private void validateBeforeSubmit(ResultCallback<Boolean> callback) {
		// The checks run in a fixed order, and the first failure reports false once and stops.
		if (!checkPreconditions()) {
			callback.onResult(false);
			return;
		}
		
		if (!checkAccountState()) {
			callback.onResult(false);
			return;
		}

		if (!checkPaymentState()) {
			callback.onResult(false);
			return;
		}

		// 判断上车地址
		if( addressView.getStartAddress() == null ) {
			ToastUtil.showLongMessage(getContext().getString(R.string.txt_input_start_address));
			callback.onResult(false);
			return;
		}
		
		callback.onResult(true);
	}
	
	@Override
	public boolean isOneKeyOrder() {
		return true;
	}
	
	@Override
	public boolean isEstimateRequired() {
		return false;
	}
	
	@Override
	public void onAddressesChanged(AddressInfo2 oldStartAddress, AddressInfo2 newEndAddress) {
		// oldStartAddress goes both to the base class and to the route view as the route's start.
		super.onAddressesChanged(oldStartAddress, newEndAddress);
		submitButton.setText("立即下单");
		updateEstimateVisibility();
		
		// Once an end address exists, the address picker is hidden and the route from start to end
		// is shown in its place.
		if (newEndAddress != null) {
			StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.sure", "female_sure");
			bottomView.refresh();
			addressView.setVisibility(View.GONE);
			routeView.showRoute(oldStartAddress, newEndAddress);
		} else {
			// Without an end address, the host's description text is cleared.
			getOrderHost().setDescription("", false);
		}
		
		updateLayout();
	}
	
	private void updateEstimateVisibility() {
		// Both addresses are needed to show the estimate and tip and to change the host's submit
		// text.
		if (addressView == null || addressView.getStartAddress() == null || addressView.getEndAddress() == null) {
			estimateContainer.setVisibility(GONE);
			estimateTipView.setVisibility(GONE);
		} else {
			estimateContainer.setVisibility(VISIBLE);
			estimateTipView.setVisibility(VISIBLE);
			if (getOrderHost() != null) {
				getOrderHost().setSubmitText("确认下单");
				// 代驾说明文字要清掉
				getOrderHost().setDescription("", false);
			}
		}
	}
	
	private void showConfirmDialog() {
		// The left button cancels and the right button confirms.
		DialogUtils.showTwoButtonDialog(EDJApp.getInstance().getTopActivity(), "确认下单", "确定要提交订单吗？", "取消", "确定", new DialogClickListener() {
			
			@Override
			public void onClick(Dialog dialog, DialogButton option) {
				// The dialog is dismissed and loading is switched off for either button, before a
				// confirm turns loading back on in submitOrder.
				if (dialog != null) {
					dialog.dismiss();
					
					// 下单取消
					showLoading(false);
				}
				
				if (option == DialogButton.RIGHT) {
					submitOrder(OrderType.OneKey);
				}
			}
		});
	}
	
	public void submitOrder(OrderType bookingType) {
		SubmitOneKeyReqModel reqModel = new SubmitOneKeyReqModel();
		reqModel.bookingType = bookingType;
		reqModel.source = "170";
		reqModel.phone = UserSession.getUserInfo().phone;
		reqModel.startAddress = addressView.getStartAddress();
		reqModel.endAddress = addressView.getEndAddress();
		
		CouponResponse coupon = null;
		// The coupon id comes from the estimate, so without an estimate no coupon is attached.
		if (estimateView.getEstimate() != null ) {
			String id = estimateView.getEstimate().bouns_id;
			coupon = CouponManager.findCoupon(CouponManager.getInstance().getCoupons(), id);
		}
		
		ArrayList<CouponResponse> couponResponses = null;
		// couponResponses is always null here, so a fresh empty list is built each time. It ends
		// up holding zero coupons or one.
		if (couponResponses == null) {
			couponResponses = new ArrayList<>();
		}
		couponResponses.clear();
		if (coupon != null) {
			couponResponses.add(coupon);
		}
		
		// The source was just set to "170", so this evaluates to false even when a coupon is found
		// and put in the list.
		reqModel.isUseCoupon = coupon != null && !("170".equals(reqModel.source));
		reqModel.coupons = couponResponses;
		
		showLoading(true);
		OrderManager.getInstance().submit(reqModel, new OrderManager.OrderCallback() {
			@Override
			public void onOrderResult(boolean success, String orderItem, int bookingCount, String message, JSONObject orderInfo) {
				// 取消loading
				showLoading(false);

				// On failure only loading is switched off; no message is shown.
				if (success) {
					
					onOrderSubmitted(orderItem, estimateView.getEstimate());// 统计下单
					
					// The reset after 500 ms is scheduled only if an end address is still set when
					// the result arrives.
					if (isEndAddressSet()) {
						postDelayed(new Runnable() {
							@Override
							public void run() {
								reset();
							}
						}, 500);
					}
				}
			}
		});
		
	}

	@Override
	public boolean isEndAddressSet() {
		return addressView != null && (addressView.getEndAddress() != null);
	}
	
	@Override
	public void reset() {
		super.reset();
		// The estimate view's top padding is set back to 0 as part of restoring the initial
		// layout.
		estimateView.setPadding(0, DensityUtil.dp2px(getContext(), 0.0f), 0, 0);
		// The address picker comes back because setting an end address hid it.
		addressView.setVisibility(View.VISIBLE);
		addressView.setEndAddress(null);
		getOrderHost().setDescription("", false);
		estimateView.clear();
		submitButton.setText("立即下单");
		updateEstimateVisibility();
		updateLayout();
		if (getOrderHost() != null) {
			getOrderHost().onOrderReset();
		}
	}

	/**
	 * The event bus delivers this on the main thread because it changes view visibility.
	 */
	@Event(runOn = ThreadType.MAIN)
	public void onAccountUpdated(LoginEvent loginEvent) {
		updateVerifyState();
	}
}
