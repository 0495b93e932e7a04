package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.common.BaseModel;

import com.b.b.a.c_2;

import java.util.List;

/**
 * RechargeItemList请求
 */

public class RechargeItemListResponse extends BaseModel {

    /**
     * 响应字段
     */
    @c_2(a = "payment.recharge")
    public List<PaymentItemResponse> itemList;
}
