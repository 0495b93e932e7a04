/*
 * Exposes a fare estimate reply through getters over a private data block, which callers cannot
 * reach directly.
 */
package cn.obbetor.android.client.module.shouqi.api.response;

import cn.obbetor.android.client.module.shouqi.data.SQKVItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FareEstimateResponse extends BaseResponse {

    @SerializedName("data")
    private FareInfo data;

    /**
     * When data is missing, getList and getTotal return null, while getGroupName and getPrePayUrl
     * return an empty string. Callers must null-check the first two.
     */
    public List<SQKVItem> getList() {
        return data != null ? data.list : null;
    }

    public double getMinPrice() {
        return data != null ? data.min : 0.0d;
    }

    public String getGroupName() {
        return data != null ? data.groupName : "";
    }

    public String getPrePayUrl() {
        return data != null ? data.prePayUrl : "";
    }

    public String getTotal() {
        return data != null ? data.total : null;
    }

    public double getMileage() {
        return data != null ? data.mileage : 0d;
    }

    /**
     * A private inner class. The total is kept as text, while min and mileage are numbers that
     * stay 0 when their keys are absent.
     */
    private class FareInfo {

        /**
         * 总费用
         */
        @SerializedName("total")
        public String total;

        /**
         * 预支付URL
         */
        @SerializedName("prePayUrl")
        public String prePayUrl;

        /**
         * 费用明细
         */
        @SerializedName("list")
        public List<SQKVItem> list;

        /**
         * 起始价格
         */
        @SerializedName("min")
        public double min;

        @SerializedName("mileage")
        public double mileage;

        @SerializedName("groupName")
        String groupName;
    }
}
