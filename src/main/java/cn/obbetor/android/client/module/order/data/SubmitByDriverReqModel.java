/*
 * Request for ordering a chosen driver; its initializer marks it a Single order with source "0"
 * and the confirm action, and presets cityId from the preferred address.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.api.OrderApi;
import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.model.beans.DriverInfo;
import cn.obbetor.android.client.model.net.CouponResponse;

public class SubmitByDriverReqModel extends BaseSubmitOrderReqModel {
    public DriverInfo driver;
    public String cityId = "";// 预设城市
    public boolean isUseBouns; // 是否选择红包
    public CouponResponse couponInfo;

    {
        bookingType = OrderType.Single;

        // Looked up again rather than reusing customerAddress; cityId stays "" when there is no
        // address or the address has no city id.
        AddressInfo2 address = LocationManager2.getInstance().getPreferredAddress();
        if (address != null && address.cityId != null) {
            cityId = address.cityId;
        }

        source = "0";
        customerLevelBlack = OrderApi.confirmAction;
    }
}
