/*
 * Integer codes for the order mode: 0 for single-order, 1 for multi-order.
 */
package cn.obbetor.android.client.order.booking;

public class OrderModeConstants {
    /**
     * 单订单模式
     */
    public static final int MODE_SINGLE = 0;

    /**
     * 多订单模式
     */
    public static final int MODE_MULTI = 1;

}
