/*
 * Response carrying an order with its total fee, timeout fee and start and end time strings.
 */
package cn.obbetor.android.client.module.park.data.response;

public class TakenResponse extends MsgResponse {


    /** 超时费 */
    public double timeoutFee;

    public String endTime;

    public String startTime;

    public double totalFee;

    public OrderInfo.OrderData order;

}
