/*
 * Collects the request paths that ParkRequestFactory places under the "method" parameter. As
 * interface fields they are implicitly public static final, so each is a compile-time constant.
 */
package cn.obbetor.android.client.module.park.data;

public interface ParkApiMethod {
    /**
     * Read by getBounsList, whose ParkBounsList response holds the list under the JSON key data.
     */
    String GET_COUPON_LIST = "/user/bonusList";

    String GET_TIMEOUT_FEE = "/order/user/getTimeOutFee";
    String HISTORY_LIST = "/order/user/getOrderList";
    String PRAISE = "/user/likeServerPoint";
    String GET_DRIVER_POINT = "/order/user/getServerPointInfo";
    String ADDRESS_LIST = "/user/serverPointList";
    String GET_SERVICE_ORDER = "/order/user/getServiceOrders";
    String CREATE_TAKE = "/order/user/createTaken";
    String GOBACK = "/order/user/goBack";
    String ONE_KEY_PARK = "/order/user/oneKeyPark";
    String CREATE_PARK = "/order/user/createPark";
    String CURRENT_ORDER = "/order/user/getCurrentOrder";
    String USER_CANCEL = "/order/user/cancel";
    String REPARK = "/order/user/repark";
    String APP_PAY = "/order/user/prePay";
    /**
     * Sent by getConfig with no other parameter.
     */
    String GET_PARK_CONFIG = "/user/appConf";
    String GET_ACCOUNT = "/order/user/getAccount";
    String GET_DRIVER_INFO_BY_ORDERID = "/user/getDriverInfoByOrder";
    String GET_DRIVER_INFO_BY_NO = "/user/getDriverInfoByDriverNo";
    String ORDER_TRACE = "/user/getOrderRouteLine";
}
