/*
 * Response type whose "data" field Gson reads into a map of string keys and values.
 */
package cn.obbetor.android.client.module.park.data.response;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class CancelReason extends MsgResponse {
    @SerializedName(value = "data")
    public HashMap<String, String> reasonMap;
}
