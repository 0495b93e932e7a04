/*
 * Drives a booking screen for appointment orders with a female driver, where the trip is paid in
 * advance. The user first picks a departure time and addresses, which triggers a price estimate.
 * The user then confirms a prepay dialog, and the order is submitted through OrderManager. After a
 * successful submit, the view either starts payment or, when the fee is zero, submits with the
 * estimate's bonus_sn, then switches to the paid layout. Event-bus handlers on the main thread
 * feed in estimates, orders, price changes, logins and cancel prompts. The bus is registered in
 * the constructor and must be unregistered in onDestroy. The handlers share appointmentTime,
 * estimateCost, coupon, order, orderId and payPending with the click handlers.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.config.AppGlobals;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.statistics.StatisticsHelper;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config.AppConfig;
import cn.obbetor.android.client.config.UrlConfig;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.core.event.CancelPromptEvent;
import cn.obbetor.android.client.core.event.EstimateEvent;
import cn.obbetor.android.client.core.event.PayEvent;
import cn.obbetor.android.client.core.event.PriceEvent;
import cn.obbetor.android.client.core.event.OrderEvent;
import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.api.request.BaseActivityInfo;
import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.account.model.UserInfo;
import cn.obbetor.android.client.module.account.event.LoginEvent;

import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.order.OrderInfo;
import cn.obbetor.android.client.module.order.manager.OrderManager;
import cn.obbetor.android.client.module.order.data.SubmitAppointmentReqModel;
import cn.obbetor.android.client.module.order.ui.driver.FemaleIdentityVerifyActivity;
import cn.obbetor.android.client.module.share.EDJBaseWebViewActivity;
import cn.obbetor.android.client.module.share.PriceDetailWebViewActivity;
import cn.obbetor.android.client.ui.view.TimeSelectorDialog;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogButton;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogClickListener;
import cn.obbetor.android.client.util.SpanBuilder;
import cn.obbetor.android.client.util.DensityUtil;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 女司机下单视图
 */
@ViewMapping(R.layout.view_submit_female_order)
public class SubmitFemaleOrderView extends BaseSubmitOrderView implements View.OnClickListener {

    // ---------------------------- 下单界面控件 ----------------------------
    @ViewMapping(R.id.ll_order_view)
    private View orderView;
    /**
     * Strip showing the chosen departure time. Clicking it opens the time picker, it becomes
     * non-editable once a destination is set, and it is hidden in the paid layout.
     */
    @ViewMapping(R.id.submit_order_top_view)
    private SubmitOrderTopView topView;
    /**
     * Its text also acts as the mode switch: onClick treats any text containing "确认支付" as a
     * request to pay, and anything else as a request to submit.
     */
    @ViewMapping(R.id.btn_submit)
    private Button submitButton;
    /**
     * Shown after a destination is chosen unless the user's info hides cancel rules; clicking it
     * opens the cancel-rule page.
     */
    @ViewMapping(R.id.view_cancel_role)
    private View cancelRoleView; // 如何取消预约

    // ---------------------------- 跳转界面控件 ----------------------------
    @ViewMapping(R.id.ll_verify_view)
    private View verifyView;
    /**
     * Starts identity verification; its panel replaces the order form whenever the user lacks
     * either verification flag.
     */
    @ViewMapping(R.id.btn_verify_name)
    private Button verifyButton;

    /**
     * Static, so one timestamp is shared by every instance of this view; isDoubleClick compares
     * against it with an 800 ms window.
     */
    private static long lastClickTime; // 最后一次点击时间
    /**
     * Epoch milliseconds from the time picker. A value of 0 means no time is chosen yet, so
     * checkSubmitReady reopens the picker. It is cleared again by showPaidState and resetView.
     */
    private long appointmentTime;// 预约出发时间
    /**
     * onClick recomputes this from the submit button text before reading it, so values set
     * elsewhere never steer a submit click.
     */
    private boolean payPending; // 是否正在支付中

    /**
     * Text sent as the request remark on submit; filled by the remarks screen callback and cleared
     * by resetView.
     */
    @ViewMapping(R.id.tv_remark)
    private TextView remarkText;
    @ViewMapping(R.id.tv_price)
    private TextView priceText;// 费用
    /**
     * Made visible only when both addresses are set and a booking time is non-zero; see
     * refreshSubmitButton.
     */
    @ViewMapping(R.id.view_estimate_container)
    private View estimateContainer;
    @ViewMapping(R.id.tv_km_time)
    private TextView kmTimeText;// 里程和时间
    @ViewMapping(R.id.view_remark_container)
    private RelativeLayout remarkContainer; // 备注
    /**
     * Gets its click listener only in showPaidState, so it opens the estimate detail only after an
     * order exists.
     */
    @ViewMapping(R.id.tv_fee_detail)
    private TextView feeDetailText;// 预估费用详情
    /**
     * Created lazily on the first showTimePicker call and reused afterwards, so its result
     * callback is registered once.
     */
    private TimeSelectorDialog timePickerDialog;
    /**
     * Built from the estimate's deduction fields and passed to startPay. submitAppointment sets it
     * to null when the estimate has no deduction.
     */
    private CouponResponse coupon;
    /**
     * Replaced by each EstimateEvent with data, and again after a successful submit with the
     * order's own estimate.
     */
    private EstimateCost estimateCost; // 预估费用

    /**
     * Order handed to startPay. It is updated by a successful submit, by PriceEvent when the
     * manager knows orderId, and by OrderEvent data.
     */
    private OrderInfo order;

    /**
     * Fee as text. It is parsed back with Double.valueOf for the button label, so it must stay
     * numeric.
     */
    private String feeString;
    /**
     * Set only after a successful submit that the manager can resolve. hasDestination clears it
     * when no end address exists, and cancelAppointment uses it.
     */
    private String orderId;

    public SubmitFemaleOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The mapped layout must be added before any @ViewMapping field is touched; topView and
        // the verification views below depend on it.
        addView(ViewMapUtil.map(this));
        topView.setVisibility(View.VISIBLE);
        // Registration lets the @Event methods receive events; onDestroy balances it.
        AppGlobals.eventBus.register(this);
        refreshVerifyState();
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPriceEvent(PriceEvent event) {
        resetView();
        submitHelper.reload(true);
        if (EDJApp.getInstance().getOrderManager().getOrder(orderId) != null) {
            this.order = EDJApp.getInstance().getOrderManager().getOrder(orderId).getOrderInfo();
            EDJApp.getInstance().getOrderManager().getOrder(orderId).getOrderInfo();
        }
    }

    @Override
    public void showPaidState() {
        super.showPaidState();
        kmTimeText.setVisibility(VISIBLE);
        priceText.setVisibility(VISIBLE);
        cancelRoleView.setVisibility(GONE);
        feeDetailText.setVisibility(VISIBLE);
        feeDetailText.setClickable(true);
        feeDetailText.setOnClickListener(this);
        estimateView.setEstimateCost(estimateCost);
        estimateContainer.setVisibility(GONE);
        estimateView.setPadding(0, DensityUtil.dp2px(getContext(), 17f), 0, 0);
        addressView.setVisibility(GONE);
        topView.setVisibility(GONE);

        String moneyStr;
        moneyStr = estimateView.getEstimateCost().fee + getContext().getString(R.string.yuan);
        // Enlarges every character except the last, so the unit string appended from R.string.yuan
        // keeps its normal size when it is one character long; for a fee of 58.5 the text is
        // "58.5" plus that unit.
        SpannableString ss = new SpanBuilder(moneyStr).setAbsoluteSize(30, 0, moneyStr.length() - 1).build();

        priceText.setText(ss);
        if (null != estimateView) {
            feeString = String.valueOf(estimateView.getEstimateCost().fee);
        } else {
            feeString = "0.0";
        }
        // Formats the fee to two decimals in the default locale, so "58.5" becomes "确认支付58.50元"
        // and the next click takes the pay path.
        submitButton.setText("确认支付" + String.format(Locale.getDefault(), "%.2f元", Double.valueOf(feeString)));

        if (estimateView == null || TextUtils.isEmpty(estimateView.getEstimateCost().estimate_distance)) {
            kmTimeText.setVisibility(GONE);
        } else {
            kmTimeText.setVisibility(View.VISIBLE);
            kmTimeText.setText(estimateView.getEstimateCost().estimate_distance);
        }

        // With the time cleared, a later submit-path click would reopen the picker instead of
        // submitting again.
        appointmentTime = 0l;

        showConfirmTitle();
        payPending = true;
    }

    /**
     * Confirm title with a right-hand "取消" button. It is used after a pay event and in the paid
     * layout.
     */
    private void showConfirmTitle() {
        if (this.getTitleBar() != null) {
            this.getTitleBar().setTitle("确认下单");
            this.getTitleBar().setRightButton("取消", true);
        }
    }

    /**
     * The order form is shown only when the account is both female-verified and verified;
     * otherwise the verification panel is shown. With no user info, visibility is left unchanged.
     */
    public void refreshVerifyState() {
        UserInfo account = UserSession.getUserInfo();
        if (account != null) {
            if (account.isFemaleVerified() && account.isVerified()) {
                orderView.setVisibility(VISIBLE);
                verifyView.setVisibility(GONE);
            } else {
                orderView.setVisibility(GONE);
                verifyView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        verifyButton.setOnClickListener(this);
        topView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        cancelRoleView.setOnClickListener(this);
        addressView.setStartEnabled(true);
        addressView.setLongClickEnabled(false); // 禁止长按
        addressView.configure(true, null);
    }

    @Override
    public void onClick(View v) {
        if (AppUtil.isFastClick()) {
            return;
        }

        if (!canHandleClick())
            return;

        switch (v.getId()) {
            case R.id.btn_submit:
                if (!isDoubleClick()) {

                    // 按按钮文字判断是否处于支付状态
                    if (submitButton.getText().toString().contains("确认支付")) {
                        payPending = true;
                    } else {
                        payPending = false;
                    }

                    if (payPending) {
                        // Payment starts with the current order, estimate and coupon, and the
                        // button is re-enabled at once.
                        OrderManager.startPay(order, getTitleBar(), estimateCost, coupon, 2, 1, "PAY_DETAIL", null);
                        payPending = false;
                        submitButton.setEnabled(true);
                    } else {
                        if (checkSubmitReady()) {
                            // The prepay dialog appears only after the time, addresses and
                            // estimate checks in checkSubmitReady have passed.
                            showCancelReservationDialog();
                        }
                    }
                }
                break;
            case R.id.submit_order_top_view:// 打开时间选取
                showTimePicker();
                break;
            case R.id.tv_fee_detail:// 查看 预估费用详情
                // Checked a second time here. The detail page needs
                // estimateCost.originalJsonString, so without an estimate only a toast is shown.
                if (AppUtil.isFastClick()) {

                } else {
                    if (estimateCost != null)
                        PriceDetailWebViewActivity.start(EDJApp.getInstance().getTopActivity(), getContext().getString(R.string.estimate_cost_detail),
                                "计费规则", UrlConfig.getEstimatedPriceDetailUrl(), "170", OrderType.Appointment.getCode(), estimateCost.originalJsonString, 1);
                    else ToastUtil.showMessage("预约价为空");
                }
                break;
            case R.id.view_remark_container:// 订单备注
                onLeavePage();
                // onLeavePage runs before the remarks screen opens; its callback writes the edited
                // text back into remarkText.
                AppointmentRemarksActivity.start("0", remarkText.getText().toString(), new ResultCallback<String>() {

                    @Override
                    public void onResult(String result) {
                        remarkText.setText(result);
                    }
                });
                break;
            case R.id.btn_verify_name:
                // Verification starts when the account is verified, or when it is not
                // female-verified. Only an unverified account that is already female-verified gets
                // the apology toast.
                if (UserSession.getUserInfo().isVerified()) {
                    StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.verify.click", "female_verify");
                    FemaleIdentityVerifyActivity.start(true);
                } else if (!UserSession.getUserInfo().isFemaleVerified()) {
                    StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.verify.click", "female_verify");
                    FemaleIdentityVerifyActivity.start(true);
                } else {
                    ToastUtil.showMessage(this.getContext().getResources().getString(R.string.sory_for_verify));
                }
                break;
            case R.id.view_cancel_role:// 取消预约规则
                EDJBaseWebViewActivity.start(getContext(), AppConfig.getCancelRuleUrl(), false, false);
                break;
        }
    }

    /**
     * 判断双击
     */
    public static boolean isDoubleClick() {
        // Returns true when the previous recorded tap was under 800 ms ago. lastClickTime is
        // updated only when false is returned, so taps at 1000, 1500 and 1900 ms give false, true
        // and false, because 1900 is measured from 1000.
        boolean flag = true;
        long currentTime = System.currentTimeMillis();//当前系统时间
        long diffTime = currentTime - lastClickTime;
        // A difference of zero or less, as with the same millisecond or a clock set back, also
        // counts as a fresh click.
        if (!(0 < diffTime && diffTime < 800)) {
            lastClickTime = currentTime;
            flag = false;
        }
        return flag;
    }

    /**
     * Prepay notice. Only the right-hand button ("继续下单") disables the submit button and submits;
     * either button dismisses the dialog.
     */
    private void showCancelReservationDialog() {
        DialogUtils.showConfirmDialog(EDJApp.getInstance().getTopActivity(), "", "女司机很宝贵，需要预付噢（出发前2小时支持免费取消！）", "取消预约", "继续下单", new DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, DialogButton button) {
                if (button == DialogButton.RIGHT) {
                    submitButton.setEnabled(false);
                    submitAppointment();
                }
                dialog.dismiss();
            }
        });
        // DialogUtils.show returns without waiting for the user, so the button is enabled again at
        // once. It is disabled only once the user picks the right-hand button, just before
        // submitting.
        submitButton.setEnabled(true);
    }

    /**
     * Title used while the new order awaits prepayment; the right-hand button is hidden.
     */
    private void setPrepayTitle() {
        if (this.getTitleBar() != null) {
            this.getTitleBar().setTitle("女用户专属-预付");
            this.getTitleBar().setRightButton("", false);
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onPayEvent(PayEvent event) {
        if (event != null && event.getData() != null) {
            showConfirmTitle();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onOrderEvent(OrderEvent event) {
        if (event != null && event.getData() != null) {
            this.order = event.getData();
        }
    }

    /**
     * Checks run in order: departure time, the base class canSubmit, start address, end address,
     * then estimate. Each failure shows a picker or a toast and returns false. A failed estimate
     * is re-requested once per click, but the click still returns false.
     */
    private boolean checkSubmitReady() {

        // 未选择预计出发时间
        if (appointmentTime == 0l) {
            showTimePicker();
        } else if (canSubmit()) {
            if (null == addressView.getStartAddress()) {
                ToastUtil.showLongMessage(getContext().getString(R.string.txt_input_start_address));
            } else if (null == addressView.getEndAddress()) {
                ToastUtil.showLongMessage(getContext().getString(R.string.txt_input_address_end));
            } else if (null == estimateView.getEstimateCost()) {
                // 估价失败重试一次
                if (estimateView.isEstimateFailed()) {
                    requestEstimate();
                }
                ToastUtil.showLongMessage("正在预估费用中，请稍后重试");
            } else {
                return true;
            }
        }

        return false;
    }

    @Override
    protected long getBookingTime() {
        return appointmentTime;
    }

    @Override
    public boolean shouldShowFee() {
        return false;
    }

    @Override
    public void onAddressChanged(AddressInfo2 start, AddressInfo2 end) {
        super.onAddressChanged(start, end);

        submitButton.setText("立即下单");
        refreshSubmitButton();
        if (null != end) {
            StatisticsHelper.onEvent(EDJApp.getInstance().getTopActivity(), "id.female.sure", "female_sure");
            if (!UserSession.getUserInfo().isCancelRuleHidden()) {
                cancelRoleView.setVisibility(VISIBLE);
            }
            topView.setVisibility(View.VISIBLE);
            loadingView.hide();
            addressView.setVisibility(View.GONE);
            topView.setEditable(false);
            submitHelper.setTip("", 0);
            submitHelper.setAddresses(start, end);

        } else {
            getTitleBar().setRightButton("", false);
        }
        stopLoading();
        payPending = false;
    }

    /**
     * The bottom bar and estimate stay hidden until both addresses exist. The estimate container
     * also waits for a non-zero booking time.
     */
    private void refreshSubmitButton() {
        if (null == addressView || null == addressView.getStartAddress() || null == addressView.getEndAddress()) {
            estimateContainer.setVisibility(GONE);
            bottomView.setVisibility(GONE);
        } else {
            if (getBookingTime() != 0) {
                estimateContainer.setVisibility(VISIBLE);
            }
            bottomView.setVisibility(VISIBLE);
            if (this.getTitleBar() != null) {
                this.getTitleBar().setTitle("确认下单");
                this.getTitleBar().setRightButton("", false);
            }
        }
    }

    /**
     * Builds the appointment request with source "170" and fee 0. The coupon is rebuilt from the
     * current estimate, and requestModel.coupon is left unset when there is no estimate.
     */
    private void submitAppointment() {
        SubmitAppointmentReqModel requestModel = new SubmitAppointmentReqModel();
        requestModel.source = "170";
        requestModel.phone = UserSession.getUserInfo().phone;
        requestModel.startAddress = addressView.getStartAddress();
        requestModel.endAddress = addressView.getEndAddress();
        requestModel.fee = 0;
        requestModel.remark = remarkText.getText().toString();

        if (null != estimateView.getEstimateCost()) {
            if (estimateView.getEstimateCost().getDeductMoney() > 0) {
                if (coupon == null) {
                    coupon = new CouponResponse();
                }
                // The value "0" for bonus_sn or bouns_id is sent as an empty string; any other
                // value is copied as is.
                if (estimateView.getEstimateCost().bonus_sn.equals("0")) {
                    coupon.couponSN = "";
                } else {
                    coupon.couponSN = estimateView.getEstimateCost().bonus_sn;
                }
                if (estimateView.getEstimateCost().bouns_id.equals("0")) {
                    coupon.couponId = "";
                } else {
                    coupon.couponId = estimateView.getEstimateCost().bouns_id;
                }
                coupon.couponMoney = String.valueOf(estimateView.getEstimateCost().getDeductMoney());
            } else {
                coupon = null;
            }
            requestModel.coupon = coupon;
        }

        try {
            requestModel.estimatePrice = estimateView.getEstimateCost();
        } catch (Exception e) {
            requestModel.estimatePrice = null;
        }

        requestModel.bookingTime = getBookingTime();
        requestModel.isAppointmentResubmit = false;
        // The loading state is turned off in the callback, on success and on failure alike.
        showLoading(true);

        OrderManager.getInstance().submitAppointment(requestModel, new OrderManager.OrderCallback() {

            @Override
            public void onResult(boolean success, String orderId, int tag, String baojia, JSONObject extra) {
                loadingView.setLoading(false);
                if (success) {
                    estimateCost = estimateView.getEstimateCost();
                    onOrderSubmitted(orderId, estimateView.getEstimateCost());

                    if (EDJApp.getInstance().getOrderManager().getOrder(orderId) != null) {
                        order = EDJApp.getInstance().getOrderManager().getOrder(orderId).getOrderInfo();
                        SubmitFemaleOrderView.this.orderId = orderId;
                    }
                    if (null != order) {
                        order.setOrderId(SubmitFemaleOrderView.this.orderId);
                        order.setEstimateCost(estimateView.getEstimateCost());
                        if (order.getEstimateCost() != null) {
                            estimateCost = order.getEstimateCost();
                        }
                        setPrepayTitle();
                    }
                    // A non-zero fee goes to payment. A zero fee skips payment and submits the
                    // order with the estimate's bonus_sn instead. Either way, when there is an
                    // estimate, the view then switches to the paid state.
                    if (null != estimateCost && 0 != estimateCost.fee) {
                        OrderManager.startPay(order, getTitleBar(), estimateCost, coupon, 2, 1, "PAY_DETAIL", null);
                    } else if (null != estimateCost) {
                        OrderManager.submitWithCoupon(SubmitFemaleOrderView.this.orderId, estimateCost.bonus_sn);
                    }
                    if (null != estimateCost) {
                        showPaidState();
                    }
                }
                // Re-enabled after every result, balancing the disable done in the prepay dialog.
                submitButton.setEnabled(true);
            }
        });
    }

    /**
     * The first call only creates the dialog through TimeSelectorDialog.create; later calls show
     * the existing one. A picked time is stored, shown as "MM月dd日 HH:mm", refreshes the layout and
     * requests an estimate.
     */
    private void showTimePicker() {
        if (null == timePickerDialog) {
            timePickerDialog = TimeSelectorDialog.create("", 3, true, new ResultCallback<Long>() {

                @Override
                public void onResult(Long result) {
                    appointmentTime = result;
                    topView.setTimeText(TimeUtils.formatDateWithPattern(new Date(result), "MM月dd日 HH:mm"));
                    refreshSubmitButton();
                    requestEstimate();
                }
            });
        } else {
            timePickerDialog.show();
        }
    }

    @Override
    public boolean hasDestination() {
        if (null == addressView || addressView.getEndAddress() == null) {
            orderId = null;
        }
        return (null != addressView && null != addressView.getEndAddress());
    }

    @Event(runOn = ThreadType.MAIN)
    public void onEstimateEvent(EstimateEvent event) {

        if (event != null && event.getData() != null) {
            // 从事件获取预估费用及优惠券的金额

            estimateCost = event.getData();
            feeString = String.valueOf(estimateCost.fee);
            if (null != estimateCost && estimateCost.getDeductMoney() > 0) {
                coupon = new CouponResponse();
                if (estimateCost.bonus_sn.equals("0")) {
                    coupon.couponSN = "";
                } else {
                    coupon.couponSN = estimateCost.bonus_sn;
                }
                if (estimateCost.bouns_id.equals("0")) {
                    coupon.couponId = "";
                } else {
                    coupon.couponId = estimateCost.bouns_id;
                }
                coupon.couponMoney = String.valueOf(estimateCost.getDeductMoney());
            }

            // 目的地为空时不展示里程
            if (null == estimateCost || null == addressView.getEndAddress() || TextUtils.isEmpty(estimateCost.estimate_distance)) {
                kmTimeText.setVisibility(View.GONE);

            } else {

                kmTimeText.setVisibility(VISIBLE);
                kmTimeText.setText(estimateView.getEstimateCost().estimate_distance);

            }

            estimateView.setEstimateCost(estimateCost);
            submitButton.setText("确认支付" + String.format(Locale.getDefault(), "%.2f元", Double.valueOf(feeString)));

            String moneyStr = feeString + getContext().getString(R.string.yuan);
            SpannableString ss = new SpanBuilder(moneyStr).setAbsoluteSize(30, 0, moneyStr.length() - 1).build();
            priceText.setText(ss);

        }

        payPending = true;

    }

    @Override
    public void resetView() {
        super.resetView();
        topView.setVisibility(View.VISIBLE);
        kmTimeText.setVisibility(GONE);// 重置 里程 / 预计用时
        cancelRoleView.setVisibility(GONE);
        feeDetailText.setVisibility(GONE);
        priceText.setVisibility(GONE);
        estimateView.setPadding(0, DensityUtil.dp2px(getContext(), 0f), 0, 0);// 重置预估费用的留白
        addressView.setVisibility(View.VISIBLE);
        addressView.setEndAddress(null);
        getTitleBar().setRightButton("", false);
        topView.setEditable(true);
        estimateView.clear();

        submitButton.setText("立即下单");
        appointmentTime = 0l;
        topView.setTimeText("预约出发时间");
        remarkText.setText(""); // 重置备注
        payPending = false;// 支付中
        refreshSubmitButton();
        // 停止所有正在加载
        stopLoading();
        if (getTitleBar() != null) {
            getTitleBar().reset();
        }
    }

    @Event(runOn = ThreadType.MAIN)
    public void onAccountEvent(LoginEvent event) {
        refreshVerifyState();
    }

    /**
     * Keeps a second cancel prompt from opening while one is showing; it is set back to true when
     * the dialog is clicked.
     */
    private boolean cancelDialogAllowed = true;

    @Event(runOn = ThreadType.MAIN)
    public void onCancelPromptEvent(CancelPromptEvent event) {
        if (event != null && event.getData() != null) {
            if (event.getData() && cancelDialogAllowed) {
                cancelDialogAllowed = false;
                DialogUtils.showConfirmDialog(EDJApp.getInstance().getTopActivity(), "", "还差一步预付就可以预约女司机了哦，确认取消？", "取消预约", "继续下单", new DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, DialogButton button) {
                        if (button == DialogButton.LEFT) {
                            cancelAppointment();
                        }
                        dialog.dismiss();
                        cancelDialogAllowed = true;
                    }
                });
            }
        }
    }

    /**
     * Runs only when the manager still knows orderId. Success resets the form and reloads the
     * helper, while failure only shows a toast.
     */
    private void cancelAppointment() {
        if (EDJApp.getInstance().getOrderManager().getOrder(orderId) != null) {
            OrderApi.cancelBooking(orderId, "1", "", "", new Response.Listener<BaseActivityInfo>() {

                @Override
                public void onResponse(BaseActivityInfo json) {
                    resetView();
                    submitHelper.reload(true);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.showMessage("请求失败");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppGlobals.eventBus.unregister(this);
    }

}
