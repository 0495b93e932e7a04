package cn.obbetor.android.client.module.order.data;

import cn.obbetor.android.client.module.shouqi.api.response.BaseResponse;
import cn.obbetor.android.client.module.address.model.AddressInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryOrderAddressResponse extends BaseResponse {

    /**
     * The server's "data" array is read into this list of addresses.
     */
    @SerializedName("data")
    public List<AddressInfo> contacts;
}
