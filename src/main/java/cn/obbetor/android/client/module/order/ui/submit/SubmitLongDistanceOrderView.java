/*
 * Runs the long-distance booking form: a departure-time picker, start and end address inputs, a
 * remark row and a submit button, with views bound from the mapped layout. Address changes decide
 * whether the estimate, submit and remark panels are visible, refresh the host's order panel and
 * recompute the submit state. A picked departure time is kept in appointmentTime and triggers a
 * fare estimate. Submitting runs validateOrder, which checks time, start address, end address and
 * estimate in that order; only then does submitOrder send the request, and success resets the form
 * after a short delay.
 */
package cn.obbetor.android.client.module.order.ui.submit;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.obbetor.android.base.ToastUtil;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.android.client.EDJApp;
import cn.obbetor.android.client.R;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.common.event.OpenHomeTabEvent;
import cn.obbetor.android.client.core.config.EventBus;

import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.module.order.data.SubmitAppointmentReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.manager.OrderManager;
import cn.obbetor.android.client.ui.view.TimeSelectorDialog;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogButton;
import cn.obbetor.android.client.ui.widgets.ConfirmDialog.DialogClickListener;
import cn.obbetor.android.client.util.AppUtil;
import cn.obbetor.android.client.util.TimeUtils;
import cn.obbetor.android.client.util.DialogUtils;
import cn.obbetor.android.client.util.ListenerUtil.ResultCallback;

import java.util.Date;

import org.json.JSONObject;

@ViewMapping(R.layout.view_submit_long_distance_order)
public class SubmitLongDistanceOrderView extends BaseSubmitOrderView implements View.OnClickListener {

    public SubmitLongDistanceOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The content is built from the layout named in the class annotation and added as a child
        // of this view.
        View contentView = ViewMapUtil.map(this);
        addView(contentView);
   }

    @Override
    protected void setupViews() {
        super.setupViews();
        // All three clickable areas share onClick, which dispatches on the view id.
        topView.setOnClickListener(this);
        remarkContainer.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Start and end addresses are editable, while the pass-through address is turned off for
        // this order type.
        addressView.setStartAddressEnabled(true);
        addressView.setEndAddressEnabled(true);
        addressView.setPassAddressEnabled(false);
        addressView.setLocationEnabled(true, null);

        // The title reads "departure time" and the hint reads "choose departure time". The "book
        // departure time" placeholder set next is the same text resetForm restores.
        topView.setTitleAndHint("出发时间", "选择出发时间");

        topView.setContent("预约出发时间");
    }

    @Override
    public long getBookingTime() {
        // Holds epoch milliseconds from the time picker, or 0 while no time has been chosen.
        return appointmentTime;
    }

    @Override
    public void onAddressesChanged(AddressInfo2 startAddress, AddressInfo2 endAddress) {
        super.onAddressesChanged(startAddress, endAddress);

        // Visibility is updated on every change, but the host panel refreshes only once an end
        // address exists.
        updateVisibility();

        if (endAddress != null) {
            orderHost.refreshOrderPanel();
        }

        refreshSubmitState();
    }

    @Override
    public boolean hasCompleteAddress() {
        // Only the end address counts here, while updateVisibility and validateOrder also require
        // a start address.
        return addressView != null && addressView.getEndAddress() != null;
    }

    @Override
    public void resetForm() {
        super.resetForm();

        addressView.setExtraAddress(null);
        estimateView.reset();

        // Clearing the time to 0 makes the next submit reopen the picker instead of sending.
        appointmentTime = 0;
        topView.setContent("预约出发时间");
        remarkText.setText("");

        updateVisibility();
        refreshSubmitState();

        if (getTitleBar() != null) {
            getTitleBar().resetTitle();
        }
    }

    @Override
    public boolean isEstimateRequired() {
        return false;
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps and states where the base view refuses clicks are dropped before
        // dispatching.
        if (AppUtil.isFastClick()) {
            return;
        }

        if (!canHandleClick()) {
            return;
        }

        switch (view.getId()) {
        case R.id.submit_order_top_view: // 预约(出发)时间
            showTimePicker();
            break;
        case R.id.view_remark_container: // 备注
            hideKeyboard();

            // The current remark is passed in, and the returned text is written back to
            // remarkText, which submitOrder later reads.
            AppointmentRemarksActivity.open("0", remarkText.getText().toString(), new ResultCallback<String>() {
                @Override
                public void onResult(String result) {
                    remarkText.setText(result);
                }
            });
            break;
        case R.id.btn_submit: // 提交订单
            if (validateOrder()) {
                submitOrder();
            }
            break;
        default:
            break;
        }
    }

    @ViewMapping(R.id.view_remark_container)
    private View remarkContainer;
    @ViewMapping(R.id.tv_remark)
    private TextView remarkText;
    @ViewMapping(R.id.view_estimate_container)
    private View estimateContainer;
    @ViewMapping(R.id.btn_submit)
    private Button submitButton;
    @ViewMapping(R.id.submit_order_top_view)
    private SubmitOrderTopView topView;

    private TimeSelectorDialog timePicker;
    /**
     * 0 means no departure time chosen yet.
     */
    private long appointmentTime;
    /**
     * Non-null while the suggestion dialog is showing; it blocks a second one.
     */
    private Dialog confirmDialog;
    private double fee = 0.0;

    private void updateVisibility() {
        // If either address is missing, all three panels are hidden. Once both are set they appear
        // and the title bar changes to "confirm long-distance order".
        if (addressView == null || addressView.getStartAddress() == null || addressView.getEndAddress() == null) {
            estimateContainer.setVisibility(View.GONE);
            submitPanel.setVisibility(View.GONE);
            remarkContainer.setVisibility(View.GONE);
        } else {
            estimateContainer.setVisibility(View.VISIBLE);
            submitPanel.setVisibility(View.VISIBLE);
            remarkContainer.setVisibility(View.VISIBLE);
            if (getTitleBar() != null) {
                getTitleBar().setTitle("确认长途下单");
            }
        }
    }


    // 提交之前验证出发时间、地址和预估价
    private boolean validateOrder() {
        boolean validate = false;
        // Returns true only when every check passes. For example, with a time and both addresses
        // set but no price yet, an estimate may be requested. If estimation has finished and the
        // price is still null, the suggestion dialog opens; otherwise a toast asks the user to
        // retry later.
        if (isReadyToSubmit()) {
            if (appointmentTime == 0) {
                //未选择出发时间
                showTimePicker();
            } else if (addressView.getStartAddress() == null) {
                //未填写出发地址
                ToastUtil.showLongMessage(getContext().getString(R.string.txt_input_start_address));
            } else if (addressView.getEndAddress() == null) {
                //未选择目的地址
                ToastUtil.showLongMessage(getContext().getString(R.string.txt_input_address_end));
            } else if (estimateView.getEstimatePrice() == null) {
                //检测预估价
                if (estimateView.shouldReEstimate()) {
                    requestEstimatePrice();
                }

                if (estimateView.isEstimateDone()) {
                    showSameCityDialog((SubmitOrderEstimatePriceView) null);
                } else {
                    ToastUtil.showLongMessage("正在预估费用中，请稍后重试");
                }
            } else {
                validate = true;
            }
        }
        return validate;
    }

    @Override
    public void showSameCityDialog(SubmitOrderEstimatePriceView view) {
        super.showSameCityDialog(view);
        Activity activity = EDJApp.getInstance().getTopActivity();
        if (activity != null) {
            // The home-tab appointment entry is used when the configured tabs contain it;
            // otherwise the standalone appointment item is used.
            final SubmitOrderConfig.SubmitOrderConfigItem appointmentItem = OrderManager.getOrderConfig().getAppointmentItem();
            final SubmitOrderConfig.SubmitOrderConfigItem homeItem = OrderManager.getOrderConfig().getHomeTabItem("0", OrderType.Appointment);
            boolean containHomeItem = OrderManager.getOrderConfig().containsTab(homeItem);
            String message = null;
            SubmitOrderConfig.SubmitOrderConfigItem item = containHomeItem ? homeItem : appointmentItem;
            boolean toPlanA;
            // The chosen item leads to appointment driving only when it exists and is enabled. If
            // not, the message names daily driving and the item falls back to the config default.
            toPlanA = item != null && SubmitOrderConfig.isEnabled(item);
            message = String.format("目的地与出发地在相同城市，使用%s更划算", toPlanA ? "预约代驾" : "日常代驾");
            if (!toPlanA){
                item = OrderManager.getOrderConfig().getDefaultItem();
            }
            // A missing item or an already-open dialog skips showing it.
            if (item != null && confirmDialog == null) {
                final SubmitOrderConfig.SubmitOrderConfigItem finalItem = item;
                confirmDialog = DialogUtils.showConfirmDialog(
                        activity,
                        "提示",
                        message,
                        "取消",
                        "去下单",
                        new DialogClickListener() {
                            @Override
                            public void onClick(Dialog dialog, DialogButton which) {
                                // The field is cleared before dismissing so a later call can show
                                // the dialog again.
                                confirmDialog = null;
                                if (which == DialogButton.RIGHT) {
                                    // 首页已有该下单入口时切换到首页，否则直接切换下单类型
                                    if (!containHomeItem) {
                                        orderHost.switchOrderType(null, finalItem);
                                    } else {
                                        EventBus.post(new OpenHomeTabEvent(null));
                                    }
                                }
                                dialog.dismiss();
                            }
                        }
                );
            }
        }
    }

    private void submitOrder() {
        SubmitAppointmentReqModel order = new SubmitAppointmentReqModel();
        order.source = "60";
        // The phone comes from the session user, and the addresses, remark, estimate and booking
        // time are read from the form as it is at submit time.
        order.phone = UserSession.getUserInfo().phone;
        order.startAddress = addressView.getStartAddress();
        order.endAddress = addressView.getEndAddress();
        order.remark = remarkText.getText().toString();
        order.fee = fee;
        order.coupon = null;
        order.estimatePrice = estimateView.getEstimatePrice();
        order.bookingTime = getBookingTime();
        order.isAppointmentResubmit = false;

        // Loading is shown before the request and hidden on every completion. On failure nothing
        // else happens here, so the form keeps its contents.
        showLoading(true);
        OrderManager.getInstance().submitAppointment(order, new OrderManager.OrderCallback() {

            @Override
            public void onComplete(boolean isSuccess, String code, int statusCode, String message, JSONObject json) {
                showLoading(false);

                if (isSuccess) {
                    onOrderSubmitted(code, estimateView.getEstimatePrice());
                    // The form is reset 500 ms after onOrderSubmitted runs.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            resetForm();
                        }
                    }, 500);
                }
            }
        });
    }

    private void showTimePicker() {
        // The picker is created only on the first call, and later calls just show it again. Its
        // callback stores the millisecond time, shows it as month, day and 24-hour time, and
        // requests a new estimate for it.
        if (timePicker == null) {
            timePicker = TimeSelectorDialog.create("", 2, true,
                    new ResultCallback<Long>() {
                        @Override
                        public void onResult(Long result) {
                            appointmentTime = result;
                            topView.setContent(TimeUtils.formatDateWithPattern(new Date(result),
                                    "MM月dd日 HH:mm"));
                            requestEstimatePrice();
                        }
                    });
        } else {
            timePicker.show();
        }
    }

}
