package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.common.BaseModel;

import com.b.b.a.c_2;

public class PaymentItemResponse extends BaseModel {
    @c_2(a = "detail")
    public String detail;
    /**
     * These are boxed Integers, so they can be null and unboxing without a check throws.
     */
    @c_2(a = "type")
    public Integer payType;
    @c_2(a = "sort_id")
    public Integer sortId;
    @c_2(a = "default")
    public Integer isDefault;


}
