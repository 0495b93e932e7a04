/*
 * Builds an appointment order request for a set booking time and sends it through the
 * OrderSubmitManager singleton. The request draws on the start and end address views, the
 * session's phone and the estimate view's matched cost. The callback's loading flag is set before
 * the call and cleared in the result handler. The coupon given to the constructor is replaced
 * whenever a matched cost exists, and the coupon held at reply time is the one the callback
 * receives.
 */
package cn.obbetor.android.client.order.booking;

import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.data.SubmitAppointmentReqModel;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.module.order.ui.submit.EndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.StartAddressView;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;

import org.json.JSONObject;

public class AppointmentSubmitter extends OrderSubmitBase {

    /**
     * Coupon reported with the result; submit() overwrites it from the matched cost, or sets it to
     * null, whenever a cost is matched, so after a submit it no longer holds the constructor value
     * in that case.
     */
    private CouponResponse couponResponse;

    public AppointmentSubmitter(StartAddressView startAddressView, EndAddressView endAddressView, long bookingTime, CouponResponse couponResponse,
                                SpecialEstimateView estimateView, OrderSubmitCallback callback) {
        super(startAddressView, endAddressView, bookingTime, estimateView, callback);
        this.couponResponse = couponResponse;
    }

    public void submit() {
        final SubmitAppointmentReqModel request = new SubmitAppointmentReqModel();
        request.source = "170";
        request.phone = UserSession.getUserInfo().phone;
        request.startAddress = startAddressView.getAddress();
        request.endAddress = endAddressView.getDestAddress();
        request.fee = 0d;
        // remarkView comes from the base class and may be null, in which case an empty remark is
        // sent.
        request.remark = remarkView != null ? remarkView.getRemark() : "";
        // With no matched cost, request.coupon is never assigned, so the constructor's coupon
        // stays in the field but is not put on the request.
        if (estimateView.getMatchedCost() != null) {
            EstimateCost cost = estimateView.getMatchedCost();
            // A positive deduction becomes the coupon: the cost's bonus serial, its coupon id and
            // the formatted deduct amount fill a new CouponResponse; zero or a negative deduction
            // clears the coupon.
            if(cost.getDeductMoney() > 0){
                couponResponse = new CouponResponse();
                couponResponse.couponSN = cost.bonus_sn;
                couponResponse.couponId = cost.bouns_id;
                couponResponse.couponMoney = cost.getDeductMoneyStr();
            }else{
                couponResponse = null;
            }
            request.coupon = couponResponse;
        }
        request.estimatePrice = estimateView.getMatchedCost();
        request.bookingTime = bookingTime;
        request.isAppointmentResubmit = false;
        request.business = "10100";
        request.subBusiness = "20000";
        request.fashion = "41500";

        callback.setLoading(true);
        OrderSubmitManager.getInstance().submitAppointment(request, new OrderSubmitManager.SubmitCallback() {
            @Override
            public void onSubmitResult(boolean succ, String msg, String orderId, int code, String channel, JSONObject submitBookingRequestJson) {
                callback.setLoading(false);
                // The matched cost is read again when the reply arrives, so the callback gets
                // whatever the estimate view holds then, not the value sent.
                AppointmentSubmitter.this.callback.onSubmitResult(succ, msg, estimateView.getMatchedCost(),couponResponse);
            }
        });
    }
}
