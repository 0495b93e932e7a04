/*
 * Appointment order request with booking time, contact, remark, estimate, coupon and fee.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;

public class SubmitAppointmentReqModel extends BaseSubmitOrderReqModel {
    public long bookingTime;// 预约用车时间
    public String phone;
    public String remark; // 备注
    public EstimateCost estimatePrice; // 预估价格
    public CouponResponse coupon;
    public double fee;

    {
        // Runs after the base field initializers, so every new request starts as an Appointment
        // order with the confirm action preset.
        bookingType = OrderType.Appointment;
        customerLevelBlack = OrderApi.confirmAction;
    }

    public double getFee() {
        return fee;
    }


}
