/*
 * Holds the views, booking time, config item and result callback that an order submit task reads
 * when it builds its request. The constructors chain down to the four-argument one, which stores
 * the start and end address views, the estimate view and the callback. Each wider constructor adds
 * fields on top, so anything a narrower one omits stays null or 0.
 */
package cn.obbetor.android.client.order.booking;

import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.data.SubmitOrderConfig;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.module.order.ui.submit.EndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.RemarkView;
import cn.obbetor.android.client.module.order.ui.submit.StartAddressView;

public class OrderSubmitBase {
    StartAddressView startAddressView;
    EndAddressView endAddressView;
    /**
     * Stays 0 when the four-argument constructor is used.
     */
    long bookingTime;
    RemarkView remarkView;
    SpecialEstimateView estimateView;
    SubmitOrderConfig.SubmitOrderConfigItem orderConfigItem;
    /**
     * AppointmentSubmitTask calls setLoading(true) before sending and setLoading(false) just
     * before onSubmitResult.
     */
    public interface OrderSubmitCallback {
        void onSubmitResult(boolean success, String oid, EstimateCost parsed, CouponResponse coupon);

        void setLoading(boolean loading);
    }

    public OrderSubmitCallback callback;

    OrderSubmitBase(StartAddressView startAddressView, EndAddressView endAddressView,
                    SpecialEstimateView estimateView, OrderSubmitCallback callback) {
        this.startAddressView = startAddressView;
        this.endAddressView = endAddressView;
        this.estimateView = estimateView;
        this.callback = callback;
    }

    OrderSubmitBase(StartAddressView startAddressView, EndAddressView endAddressView, long bookingTime,
                    SpecialEstimateView estimateView, OrderSubmitCallback callback) {
        this(startAddressView, endAddressView, estimateView, callback);
        this.bookingTime = bookingTime;
    }

    private OrderSubmitBase(SubmitOrderConfig.SubmitOrderConfigItem orderConfigItem, StartAddressView startAddressView, EndAddressView
            endAddressView, long bookingTime, SpecialEstimateView estimateView, OrderSubmitCallback callback) {
        this(startAddressView, endAddressView, estimateView, callback);
        this.orderConfigItem = orderConfigItem;
        this.bookingTime = bookingTime;
    }

    /**
     * The only constructor that sets remarkView and, through the private one, orderConfigItem;
     * AppointmentSubmitTask uses it.
     */
    OrderSubmitBase(SubmitOrderConfig.SubmitOrderConfigItem orderConfigItem, StartAddressView startAddressView, EndAddressView
            endAddressView, RemarkView remarkView, long bookingTime, SpecialEstimateView estimateView, OrderSubmitCallback callback) {
        this(orderConfigItem, startAddressView, endAddressView, bookingTime, estimateView, callback);
        this.remarkView = remarkView;
    }
}
