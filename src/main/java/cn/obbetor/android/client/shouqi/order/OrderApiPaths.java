/*
 * Server endpoint paths for order actions, shared as interface constants. Every path but the first
 * is relative under "partner/api/sqyc/". The first starts with a slash and uses another prefix, so
 * anything joining these to a base must handle both forms.
 */
package cn.obbetor.android.client.shouqi.order;

public interface OrderApiPaths {

    String orderByOrderNoPath = "/sqyc/orderStatus/getOrderByOrderNo";

    String groupsListPath = "partner/api/sqyc/getGroupsList";

    String nearbyDriversPath = "partner/api/sqyc/nearbyDrivers";//获取附近司机列表接口

    String driverLocationPath = "partner/api/sqyc/driverLocation";

    String feeDetailPath = "partner/api/sqyc/getFeeDetail";//费用明细接口

    String orderTrackPath = "partner/api/sqyc/orderTrack";

    String estimatesPricePath = "partner/api/sqyc/estimatesPrice";

    String createOrderPath = "partner/api/sqyc/createOrder";

    String pollingOrderPath = "partner/api/sqyc/pollingOrder";

    String cancelOrderFeePath = "partner/api/sqyc/cancelOrderFee";

    String cancelOrderPath = "partner/api/sqyc/cancelOrder";

    String evaluateDriverPath = "partner/api/sqyc/evaluateDriver";//评分Api

    String progressOrderPath = "partner/api/sqyc/getProgressOrder";


}
