package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.api.request.BaseActivityInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * RechargeItemList请求
 */

public class RechargeItemListResponse extends BaseActivityInfo {

    /**
     * 响应字段
     */
    @SerializedName("payment.recharge")
    public List<PaymentItemResponse> itemList;
}
