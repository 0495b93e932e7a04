/*
 * Response model of fee amounts as doubles plus start and end time strings; overTimeFee and
 * timeoutFee carry the same label but are separate fields, each filled from its own JSON key.
 */
package cn.obbetor.android.client.module.park.data.response;

public class FeeInfo extends MsgResponse {

    /**
     * 代驾费
     */
    public double totalFee;

    /**
     * 泊车费用
     */
    public double parkFee;

    /**
     * 超时费
     */
    public double overTimeFee;

    /** 超时费 */
    public double timeoutFee;

    /**
     * 红包
     */
    public double bonusFee;

    /**
     * 开始停车到出库时间
     */
    public String startTime;

    /**
     * 出库时间
     */
    public String endTime;

    /** 停车等待费**/
    public double parkWaitFee;

    /** 重新泊车到出库的费用 **/
    public double reParkFee;

    /** 代驴寻车费用 **/
    public double waitFee;

}
