/*
 * Holds the reply to an instant order request, exposing the new order's numbers and service type
 * from its data block.
 */
package cn.obbetor.android.client.module.shouqi.api.response;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class SQInstantOrderResponse extends BaseResponse {

    @SerializedName("data")
    public Data data;

    @Override
    public boolean isSuccess() {
        // Replaces the base check: success depends only on data.returnCode being 0, and the
        // top-level code is ignored. A missing data block counts as failure.
        return data != null && data.returnCode == 0;
    }

    /**
     * Each getter here returns an empty string when data is missing.
     */
    public String getOrderNo() {
        return data != null ? data.orderNo : "";
    }

    public String getPartnerOrderNo() {
        return data != null ? data.partnerOrderNo : "";
    }

    public String getServiceType() {
        return data != null ? data.serviceType : "";
    }

    @Keep
    class Data {

        /**
         * 为0 表示成功 不是为失败
         */
        @SerializedName("returnCode")
        public int returnCode;

        /**
         * 订单号
         */
        @SerializedName("orderNo")
        public String orderNo;

        @SerializedName("partnerOrderNo")
        public String partnerOrderNo;

        /**
         * 代驾产品类型
         */
        @SerializedName("serviceType")
        public String serviceType;
    }
}
