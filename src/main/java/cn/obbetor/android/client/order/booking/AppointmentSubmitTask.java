/*
 * Builds a timed-appointment order request from the address, remark and estimate views held by
 * OrderSubmitBase and sends it through the OrderSubmitManager singleton. The caller builds the
 * task with every view and the booking time, then calls submitAppointment. The callback is told to
 * show loading before the request goes out and to hide it when the result comes back. Only the
 * success flag, the error string and the estimate view's current matched cost are passed on, and
 * the coupon slot is always null.
 */
package cn.obbetor.android.client.order.booking;

import cn.obbetor.android.client.config2.AppState;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.data.config.model.ConfigItem;
import cn.obbetor.android.client.module.order.data.SubmitAppointmentReqModel;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.module.order.ui.submit.EndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.RemarkView;
import cn.obbetor.android.client.module.order.ui.submit.StartAddressView;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;

import org.json.JSONObject;

public class AppointmentSubmitTask extends OrderSubmitBase {


    /**
     * 带时间预约
     *
     * @param orderConfigItem
     * @param startAddressView
     * @param endAddressView
     * @param remarkView
     * @param appointmentTime
     * @param estimateView
     * @param orderSubmitCallback
     */
    public AppointmentSubmitTask(SubmitOrderConfig.SubmitOrderConfigItem orderConfigItem,
                                 StartAddressView startAddressView,
                                 EndAddressView endAddressView,
                                 RemarkView remarkView,
                                 long appointmentTime,
                                 SpecialEstimateView estimateView,
                                 OrderSubmitCallback orderSubmitCallback) {
        // All arguments go to the seven-argument base constructor, which also stores the config
        // item whose source field submitAppointment later reads.
        super(orderConfigItem, startAddressView, endAddressView, remarkView, appointmentTime, estimateView, orderSubmitCallback);
    }

    /**
     * The config argument is used only to look up the page config by its actionUrl. The order
     * source comes from the config item given to the constructor, so the two may differ.
     */
    public void submitAppointment
            (final SubmitOrderConfig.SubmitOrderConfigItem config) {
        SubmitAppointmentReqModel submitAppointmentRequest = new SubmitAppointmentReqModel();

        // 设置要下订单的渠道来源
        submitAppointmentRequest.source = this.orderConfigItem.source;
        // 设置用户在手机端登录时使用的手机
        submitAppointmentRequest.phone = UserSession.getUserInfo().phone;

        // 开始地址
        submitAppointmentRequest.startAddress = startAddressView.getAddress();

        // 目的地
        submitAppointmentRequest.endAddress = endAddressView.getDestAddress();
        // 订单金额
        submitAppointmentRequest.fee = 0.00;

        // 订单备注
        submitAppointmentRequest.remark = remarkView != null ? remarkView.getRemark() : "";
        // 优惠券
        submitAppointmentRequest.coupon = null;
        // estimatePrice takes the matched cost even when it is null, while seq below is copied
        // only when a match exists.
        submitAppointmentRequest.estimatePrice = estimateView.getMatchedCost();
        submitAppointmentRequest.bookingTime = this.bookingTime;

        if (estimateView.getMatchedCost() != null)
            submitAppointmentRequest.seq = estimateView.getMatchedCost().seq;

        ConfigItem pageConfigItem = AppState.getConfigItem(config.actionUrl);

        // When no page config matches the actionUrl, business is left unset on the request.
        if (pageConfigItem != null)
            submitAppointmentRequest.business = pageConfigItem.business;
        submitAppointmentRequest.subBusiness = "20000";
        submitAppointmentRequest.fashion = "41500";
        submitAppointmentRequest.isAppointmentResubmit = false;
        super.callback.setLoading(true);
        OrderSubmitManager.getInstance().submitAppointment(submitAppointmentRequest, new OrderSubmitManager.SubmitCallback() {
            @Override
            public void onSubmitResult(boolean success, String error, String sign, int code, String lockSource, JSONObject jObject) {
                AppointmentSubmitTask.super.callback.setLoading(false);
                // The matched cost is read again here, so it reflects the estimate view when the
                // result arrives, not when the request was built. The error string fills the
                // second argument, and sign, code, lockSource and the JSON body are not passed on.
                AppointmentSubmitTask.super.callback.onSubmitResult(success, error, estimateView.getMatchedCost(), null);
            }
        });
    }
}
