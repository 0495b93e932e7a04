/*
 * Places an order with one driver picked earlier. bindData stores the DriverInfo and puts its name
 * and id in the read-only top view, while initSingleOrderViews fixes the start address, hides the
 * end address and contact, and listens for order-status events that show or hide the coupon and
 * estimate areas. A tap on submit runs validateOrder, then a confirm dialog, then
 * submitOrder("0"), which sends a SubmitByDriverReqModel through OrderPayLauncher; a fee-change
 * reply saves the new fee data, asks again and resubmits with "1". One main-thread Handler holds a
 * five-minute timeout that release, scheduleTimeout and a successful submit clear.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.util.DialogUtils;

import cn.obbetor.android.client.config2.AppState;

import cn.obbetor.android.client.config.AppGlobals;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.common.log.Logger;
import cn.obbetor.android.client.core.event.DynamicFeeEvent;
import cn.obbetor.android.client.core.config.EventBus;
import cn.obbetor.android.client.core.event.OrderStatusEvent;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.order.manager.OrderPayLauncher;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;
import cn.obbetor.android.client.module.order.data.DynamicFeeInfo;
import cn.obbetor.android.client.module.order.data.SubmitByDriverReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback2;

import org.json.JSONObject;

/**
 * 提交单个司机订单
 */
@ViewMapping(R.layout.view_submit_single_order)
public class SubmitSingleOrderView extends BaseSubmitOrderView implements View.OnClickListener {
    @ViewMapping(R.id.btn_submit)
    private Button submitButton;

    @ViewMapping(R.id.submit_order_top_view)
    private SubmitOrderTopView submitOrderTopView;

    /**
     * Shown and hidden together with couponContainer and the base class's estimateDivider, so
     * price, coupon and divider always share one visibility.
     */
    @ViewMapping(R.id.view_estimate_container)
    private View estimateContainer;

    @ViewMapping(R.id.view_coupon_container)
    private View couponContainer;

    /**
     * Null until bindData runs, so showDriverTitle does nothing before then.
     */
    private DriverInfo driverInfo;

    /**
     * Only the timeout runnable is posted here, and removeCallbacksAndMessages(null) drops
     * everything pending on it at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public SubmitSingleOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(ViewMapUtil.map(this));
    }


    @Override
    public void release() {
        super.release();
        Logger.d("SINGLE", "release");
        // Cancels the pending five-minute timeout so its dialog cannot appear after release.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void initSingleOrderViews() {
        super.initSingleOrderViews();
        this.submitOrderTopView.setEditEnabled(false);
        this.submitButton.setOnClickListener(this);
        this.orderInfoView.setContactVisible(false);
        // couponCard and couponAdapter come from the base class and may be null, so each is
        // guarded; the card shows defaultCoupon with its more button hidden.
        if (this.couponCard != null) {
            this.couponCard.setMoreButtonVisible(false);
            this.couponCard.setCoupon(defaultCoupon);
        }
        if (this.couponAdapter != null) {
            this.couponAdapter.setItem(OrderSubmitManager.getOrderConfig().getSingleItem());
        }
        // Also called from bindData; whichever of the two runs once both the top view and
        // driverInfo exist fills in the title.
        showDriverTitle();
        // The handler ignores the event's contents and only rereads
        // SubmitOrderConfig.needEndAddress(): when true the price areas are hidden and the end
        // address marked required, otherwise they are shown, the end address is marked optional
        // and the price refreshed.
        EventBus.getInstance().register(OrderStatusEvent.class, new ResultCallback2<OrderStatusEvent, EventBus.EventBusListener>() {
            @Override
            public void onResult(OrderStatusEvent orderStatusEvent, EventBus.EventBusListener eventBusListener) {
                if (SubmitOrderConfig.needEndAddress()) {
                    couponContainer.setVisibility(View.GONE);
                    estimateContainer.setVisibility(View.GONE);
                    estimateDivider.setVisibility(View.GONE);
                    addressView.setEndAddressRequired(true, null);
                } else {
                    couponContainer.setVisibility(View.VISIBLE);
                    estimateContainer.setVisibility(View.VISIBLE);
                    estimateDivider.setVisibility(View.VISIBLE);
                    addressView.setEndAddressRequired(false, null);
                    refreshPrice();
                }
            }
        });
        this.addressView.setStartEditable(false);
        this.addressView.setEndVisible(false);
        this.addressView.setFixedMode(true);
        // Starts the five-minute countdown each time the views are set up.
        scheduleTimeout();
        submitOrderTopView.setLabels("已选司机", "司机姓名");
        if (getTitleBar() != null) {
            getTitleBar().setTitle("选司机下单");
        }
    }


    @Override
    public void bindData(Object data) {
        super.bindData(data);
        this.driverInfo = (DriverInfo) data;
        showDriverTitle();
    }

    @Override
    public void onAddressChanged(AddressInfo2 start, AddressInfo2 end) {
        super.onAddressChanged(start, end);
        // Example: needEndAddress() true with end null hides the price areas; needEndAddress()
        // false shows them even when start or end is null.
        boolean confirmVisible = true;
        if (SubmitOrderConfig.needEndAddress() && (start == null || end == null)) {
            confirmVisible = false;
        }
        // Any coupon choice on the card is cleared on every address change, before the price is
        // refreshed below.
        if (couponCard != null) {
            couponCard.setCouponSelected(false);
        }
        if (confirmVisible) {
            couponContainer.setVisibility(View.VISIBLE);
            estimateContainer.setVisibility(View.VISIBLE);
            estimateDivider.setVisibility(View.VISIBLE);
        } else {
            couponContainer.setVisibility(View.GONE);
            estimateContainer.setVisibility(View.GONE);
            estimateDivider.setVisibility(View.GONE);
        }
        refreshPrice();
    }


    @Override
    public void onClick(View v) {
        // Repeated taps inside AppUtil's fast-click window are dropped, so one burst of taps opens
        // at most one confirm dialog.
        if (AppUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_submit:
                validateOrder(new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean aBoolean) {
                        if (aBoolean) {
                            showSubmitConfirm();
                        }
                    }
                });
                break;
        }
    }

    private void showDriverTitle() {
        if (submitOrderTopView != null && driverInfo != null) {
            // Shows the name and the driver id separated by one space.
            submitOrderTopView.setContent(String.format("%s %s", driverInfo.getName(), driverInfo.getDriver_id()));
        }
    }

    private void validateOrder(final ResultCallback<Boolean> callback) {
        // The checks run directly in the caller. Every path reports to the callback exactly once.
        if (!isPhoneValid()) {
            callback.onResult(false);
            return;
        }
        if (!isCarValid()) {
            callback.onResult(false);
            return;
        }

        if (addressView.getStartAddress() == null) {
            ToastUtil.showLongMessage(getContext().getString(R.string.txt_input_start_address));
            callback.onResult(false);
            return;
        }

        // The end address is only checked when the config requires it, matching the visibility
        // rule in onAddressChanged.
        if (SubmitOrderConfig.needEndAddress() && addressView.getEndAddress() == null) {
            ToastUtil.showLongMessage(getContext().getString(R.string.txt_input_address_end));
            callback.onResult(false);
            return;
        }
        callback.onResult(true);
    }

    /**
     * 展示提交确认框
     */
    private void showSubmitConfirm() {
        DialogUtils.showTwoButtonDialog(EDJApp.getInstance().getTopActivity(), "确认下单", "确定要提交订单吗？", "取消", "确定", new ConfirmDialog.DialogClickListener() {
            @Override
            public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only the right-hand button submits, as a first submit; any other button just
                // closes the dialog.
                if (button == ConfirmDialog.DialogButton.RIGHT) {
                    submitOrder("0");
                }
            }
        });
    }

    /**
     * @param sureSubmit "0"首次提交，"1"用户确认后再次提交
     */
    private void submitOrder(String sureSubmit) {
        final SubmitByDriverReqModel model = new SubmitByDriverReqModel();
        model.driver = driverInfo;
        model.sureSubmit = sureSubmit;
        model.startAddress = addressView.getStartAddress();
        model.endAddress = addressView.getEndAddress();
        // seq is only filled when a contact exists; otherwise the model keeps its default.
        if (orderInfoView != null && orderInfoView.getContact() != null) {
            model.seq = orderInfoView.getContact().seq;
        }
        // Only the first selected coupon is sent; with no adapter or no selection the field is
        // null.
        model.couponInfo = couponAdapter != null && couponAdapter.getSelectedCoupons().size() > 0 ? (CouponResponse) couponAdapter.getSelectedCoupons().get(0) : null;
        showLoading(true);
        OrderPayLauncher.getInstance().submitByDriver(model, new OrderPayLauncher.OrderSubmitCallback() {
            @Override
            public void onResult(final boolean success, final String type, final int code, final String msg, final JSONObject dataJson) {
                // Loading is turned off first on every reply, whether it succeeded or failed.
                showLoading(false);
                onSubmitResult(type, orderInfoView.getContact());

                if (success) {
                    //发单成功,0.5s之后关闭当前页面
                    handler.removeCallbacksAndMessages(null);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishActivity();
                        }
                    }, 500);
                } else {
                    // 发单失败
                    if (code == 10) {
                        // 司机已开始为他人服务
                        DialogUtils.showSingleButtonDialog(EDJApp.getInstance().getTopActivity(), "温馨提示",
                                "抱歉！该司机已开始为他人服务，请返回首页重新选择司机。", "我知道了", new ConfirmDialog.DialogClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                                        // Any button closes both the dialog and the page, since
                                        // this driver can no longer take the order.
                                        dialog.dismiss();
                                        finishActivity();
                                    }
                                });
                    } else if (code == 19
                            || code == 1140001) {
                        // 费用有变化，用户确认后再次提交
                        if (code == 1140001) {
                            saveDynamicFeeInfo(dataJson);
                        } else {
                            saveEstimate(dataJson);
                        }
                        // On confirmation the order is sent again with "1"; another fee-change
                        // reply repeats this prompt. Failure codes other than 10, 19 and 1140001
                        // get no handling beyond the loading reset and onSubmitResult.
                        showDynamicFeeConfirm(new ResultCallback<Boolean>() {
                            @Override
                            public void onResult(Boolean aBoolean) {
                                if (aBoolean) {
                                    submitOrder("1");
                                }
                            }
                        });
                    }
                }
            }

        });
    }

    /**
     * Reads data.dynamic_info from the reply, parses it with Gson into a DynamicFeeInfo, stores it
     * in the global AppState.dynamicFeeInfo and posts DynamicFeeEvent(true); if dataJson, data or
     * dynamic_info is missing nothing is stored or posted.
     */
    private void saveDynamicFeeInfo(JSONObject dataJson) {
        if (dataJson == null) {
            return;
        }
        JSONObject jsonObject = dataJson.optJSONObject("data");
        if(jsonObject == null){
            return;
        }
        JSONObject dynamic_info = jsonObject.optJSONObject("dynamic_info");
        if (dynamic_info != null) {
            DynamicFeeInfo dynamicFeeInfo = AppGlobals.gson.fromJson(dynamic_info.toString(), DynamicFeeInfo.class);
            AppState.dynamicFeeInfo = dynamicFeeInfo;
            AppGlobals.eventBus.post(new DynamicFeeEvent(true));
        }
    }


    /**
     * 5分钟超时，提示用户返回重选司机
     */
    private void scheduleTimeout() {
        // Removing earlier posts first keeps at most one timeout pending, so calling this again
        // restarts the countdown.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showTimeoutDialog();
            }
        }, 5 * 60 * 1000);
    }


    private void showTimeoutDialog() {
        DialogUtils.showSingleButtonDialog(EDJApp.getInstance().getTopActivity(), "温馨提示",
                "当前页面停留时间过长,司机信息已过期,请返回 首页重新选择司机。", "我知道了", new ConfirmDialog.DialogClickListener() {
                    @Override
                    public void onClick(Dialog dialog, ConfirmDialog.DialogButton button) {
                        // Dismisses the dialog and then closes the page, whichever button was
                        // pressed.
                        dialog.dismiss();

                        finishActivity();
                    }
                });

    }
}
