package cn.obbetor.android.client.module.shouqi.api.response;

import com.google.gson.annotations.SerializedName;

public class CancelFeeResponse extends BaseResponse {

    @SerializedName("data")
    public CancelFeeInfo data;

    /**
     * Returns 0 when data is null.
     */
    public double getCancelFee() {
        return data != null ? data.cancelFee : 0;
    }

    public CancelFeeInfo getData() {
        return data;
    }

    public String getOrderNo() {
        return data != null ? data.orderNo : "";
    }

    /**
     * Here returnCode is a String and is not used by isSuccess. Only the top-level code decides
     * success.
     */
    public class CancelFeeInfo {

        @SerializedName("returnCode")
        public String returnCode;

        /**
         * 取消费用
         */
        @SerializedName("cancelFee")
        public double cancelFee;

        /**
         * 订单号
         */
        @SerializedName("orderNo")
        public String orderNo;

        public String getReturnCode() {
            return returnCode;
        }
    }
}
