/*
 * Gson response whose "data" array is read into a list of AddressInfo2, alongside whatever fields
 * BaseResponse adds.
 */
package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.order.address.model.AddressInfo2;
import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;


import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryOrderAddressResponse extends BaseResponse {

    @SerializedName("data")
    public List<AddressInfo2> contacts;
}
