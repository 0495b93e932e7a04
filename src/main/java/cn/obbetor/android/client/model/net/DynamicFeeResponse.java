/*
 * Response whose only added field is the integer dynamic surcharge.
 */
package cn.obbetor.android.client.model.net;

import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;

public class DynamicFeeResponse extends BaseResponse
{
    public int dynamic_fee;//动态加价
}
