/*
 * Request for a multi-driver order; its initializer marks it a Multi order with source "0" and the
 * confirm action and presets cityId from the preferred address, and hasCoupons reports whether any
 * coupons were attached.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.model.beans.EstimateCost;
import cn.obbetor.android.client.model.net.CouponResponse;

import java.util.ArrayList;

public class SubmitMultiReqModel extends BaseSubmitOrderReqModel {
    public int number;
    public String cityId = "";// 预设城市
    public int payType;
    public int contactMode;
    public boolean isCashPay;
    public boolean isUseCoupon;
    public String phone;
    public String phoneName;
    public EstimateCost estimateCost; // 预估价格
    public String estimateIds;
    public ArrayList<CouponResponse> coupons;
    public boolean isMySelf; // 是否是本人用车
    public boolean isUseIncService;
    public String customerPhones;

    {
        bookingType = OrderType.Multi;

        // cityId keeps its empty-string default when no preferred address or city id is available,
        // so it is never null right after construction.
        AddressInfo2 address = LocationManager2.getInstance().getPreferredAddress();
        if (address != null && address.cityId != null) {
            cityId = address.cityId;
        }

        source = "0";
        customerLevelBlack = OrderApi.confirmAction;
    }

    /**
     * False for both a null and an empty list, so callers need no separate null check.
     */
    public boolean hasCoupons() {
        return coupons != null && coupons.size() > 0;
    }
}
