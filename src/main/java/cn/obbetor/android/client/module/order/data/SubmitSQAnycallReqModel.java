/*
 * Holds the fields for submitting an order request; the constructor presets the inherited
 * bookingType to an appointment and customerLevelBlack to OrderApi.confirmAction, and callers fill
 * in phone, remark, fee, estimate, coupon and booking time.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.order.booking.OrderType;

public class SubmitSQAnycallReqModel extends BaseSubmitOrderReqModel {

    public String phone;

    public String remark;

    public double fee;

    public EstimateCost estimatePrice;

    public CouponResponse coupon;

    public long bookingTime;

    public SubmitSQAnycallReqModel() {
        bookingType = OrderType.Appointment;
        customerLevelBlack = OrderApi.confirmAction;
    }
}
