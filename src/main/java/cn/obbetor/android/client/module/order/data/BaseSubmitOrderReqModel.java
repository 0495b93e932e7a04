/*
 * Holds the submission fields shared by this package's request models; customerAddress is read
 * from LocationManager2's preferred address whenever an instance is built.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.order.booking.OrderType;
import cn.obbetor.android.client.order.cache.LocationManager2;
import cn.obbetor.android.client.order.address.model.AddressInfo2;

public class BaseSubmitOrderReqModel {
    public String business;
    public AddressInfo2 customerAddress = LocationManager2.getInstance().getPreferredAddress();
    public OrderType bookingType;
    public String sureSubmit;
    public String source;
    public String customerLevelBlack;
    public String subBusiness;
    public String seq;
    public String fashion;
    public String channel;
    public boolean isAppointmentResubmit;
    public AddressInfo2 startAddress;
    public AddressInfo2 endAddress;

    /**
     * Package-private, so instances come from subclasses or other code in this package.
     */
    BaseSubmitOrderReqModel() {
    }
}
