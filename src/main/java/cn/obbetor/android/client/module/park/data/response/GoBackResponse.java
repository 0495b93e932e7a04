/*
 * Response carrying an order together with its total fee and wait fee.
 */
package cn.obbetor.android.client.module.park.data.response;

public class GoBackResponse extends MsgResponse {

    public OrderInfo.OrderData order; // 订单

    public double totalFee;

    public double waitFee; // 等待费
}
