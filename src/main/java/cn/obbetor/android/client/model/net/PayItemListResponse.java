package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * PayItemList请求
 * 
 */
public class PayItemListResponse extends BaseResponse {

    /**
     * 响应字段
     */
    @SerializedName("payment.pay")
    public List<PaymentItemResponse> itemList;
}
