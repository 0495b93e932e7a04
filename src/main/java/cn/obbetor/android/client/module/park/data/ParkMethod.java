/*
 * Holds the relative request paths of the parking and car-pickup service as String constants; as
 * interface fields they are implicitly public, static and final, so callers read them as
 * ParkMethod.NAME. Order actions such as create, cancel, repark and pre-pay sit under /order/user,
 * while several lookups such as service points, coupons and route lines sit under /user.
 */
package cn.obbetor.android.client.module.park.data;

public interface ParkMethod {
    // 获取当前订单
    String CURRENT_ORDER = "/order/user/getCurrentOrder";
    // 创建取车单
    String CREATE_TAKE = "/order/user/createTaken";
    // 创建泊车单
    String CREATE_PARK = "/order/user/createPark";
    // 服务点列表
    String ADDRESS_LIST = "/user/serverPointList";
    // 获取超时费用
    String GET_TIMEOUT_FEE = "/order/user/getTimeOutFee";
    // 重新泊车
    String REPARK = "/order/user/repark";

    // 根据订单获取司机信息
    String GET_DRIVER_INFO_BY_ORDERID = "/user/getDriverInfoByOrder";

    // 根据司机工号获取司机信息
    String GET_DRIVER_INFO_BY_NO = "/user/getDriverInfoByDriverNo";

    // 获取优惠劵
    String GET_COUPON_LIST = "/user/bonusList";

    // 获取服务订单
    String GET_SERVICE_ORDER = "/order/user/getServiceOrders";

    // 获取账户
    String GET_ACCOUNT = "/order/user/getAccount";

    // 获取服务点信息
    String GET_DRIVER_POINT = "/order/user/getServerPointInfo";

    // 获取订单路线
    String ORDER_TRACE = "/user/getOrderRouteLine";

    // 预支付
    String APP_PAY = "/order/user/prePay";
    // 服务点点赞
    String PRAISE = "/user/likeServerPoint";
    // 取消订单
    String USER_CANCEL = "/order/user/cancel";

    // 历史订单
    String HISTORY_LIST = "/order/user/getOrderList";
    //获取配置数据
    String GET_PARK_CONFIG = "/user/appConf";
    //一键停车
    String ONE_KEY_PARK = "/order/user/oneKeyPark";
    /**
     * Path for the go-back action, under the same /order/user prefix as the order actions above.
     */
    String GOBACK = "/order/user/goBack";
}
