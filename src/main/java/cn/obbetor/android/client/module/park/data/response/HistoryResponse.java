/*
 * Response whose JSON "data" array becomes a list of HistoryInfo rows.
 */
package cn.obbetor.android.client.module.park.data.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryResponse extends MsgResponse {


    @SerializedName("data")
    public List<HistoryInfo> historyOrderList;

}
