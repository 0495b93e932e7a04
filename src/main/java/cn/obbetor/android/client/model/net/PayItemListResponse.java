package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.net.base.BaseResponse;

import com.b.b.a.c_2;

import java.util.List;

/**
 * PayItemList请求
 * 
 */
public class PayItemListResponse extends BaseResponse {

    /**
     * 响应字段
     */
    @c_2(a = "payment.pay")
    public List<PaymentItemResponse> itemList;
}
