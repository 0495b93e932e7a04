/*
 * Builds a one-key order request from the address views, the session phone and fixed business
 * codes, and sends it through the OrderSubmitManager singleton. At most one coupon is attached:
 * the one in the coupon manager's cached list that matches the matched estimate's coupon id. The
 * callback's loading flag is set before sending and cleared when the result arrives. The result is
 * passed on with the estimate view's current matched cost and a null coupon.
 */
package cn.obbetor.android.client.order.booking;

import cn.obbetor.android.client.config2.CouponManager;
import cn.obbetor.android.client.config2.UserSession;
import cn.obbetor.android.client.model.net.CouponResponse;
import cn.obbetor.android.client.module.order.data.SubmitOneKeyReqModel;
import cn.obbetor.android.client.module.order.ui.specialorder.SpecialEstimateView;
import cn.obbetor.android.client.module.order.ui.submit.EndAddressView;
import cn.obbetor.android.client.module.order.ui.submit.StartAddressView;
import cn.obbetor.android.client.order.cache.OrderSubmitManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class OneKeySubmitter extends OrderSubmitBase {

    public OneKeySubmitter(StartAddressView startAddressView, EndAddressView endAddressView,
                           SpecialEstimateView estimateView, OrderSubmitCallback callback) {
        super(startAddressView, endAddressView, estimateView, callback);
    }

    public void submit() {
        final SubmitOneKeyReqModel request = new SubmitOneKeyReqModel();
        ArrayList<CouponResponse> coupons = new ArrayList<>();
        request.bookingType = OrderType.OneKey;
        request.source = "170";
        request.phone = UserSession.getUserInfo().phone;
        request.startAddress = startAddressView.getAddress();
        request.endAddress = endAddressView.getDestAddress();
        request.business = "10100";
        request.subBusiness = "20000";
        request.fashion = "40300";

        // The coupon lookup runs only when an estimate is matched; it searches the coupon
        // manager's cached list by the estimate's bouns_id.
        CouponResponse couponResponse = null;
        if (estimateView.getMatchedCost() != null) {
            String couponId = estimateView.getMatchedCost().bouns_id;
            couponResponse = CouponManager.findCoupon(CouponManager.getInstance().getCoupons(), couponId);
        }

        coupons.clear();
        // A null lookup result leaves the list empty, so the request then carries an empty coupon
        // list rather than null.
        if (couponResponse != null) {
            coupons.add(couponResponse);
        }

        // The request is marked isUseCoupon false whether or not the list holds a coupon.
        request.isUseCoupon = false;
        request.coupons = coupons;
        callback.setLoading(true);
        // The matched cost travels alongside the request as its own argument, read at send time.
        OrderSubmitManager.getInstance().submitOneKey(request, estimateView.getMatchedCost(), null, null, new OrderSubmitManager.SubmitCallback() {
            @Override
            public void onSubmitResult(boolean succ, String msg, String orderId, int code, String channel, JSONObject submitBookingRequestJson) {
                callback.setLoading(false);
                // Unlike the appointment path, the coupon passed back here is always null, even
                // when one was attached to the request.
                OneKeySubmitter.this.callback.onSubmitResult(succ, msg, estimateView.getMatchedCost(),null);
            }
        });
    }
}
