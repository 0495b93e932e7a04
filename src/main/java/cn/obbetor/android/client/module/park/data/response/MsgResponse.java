/*
 * Base response holding the JSON code and msg; it implements ResultCode, so every subclass is a
 * ResultCode too.
 */
package cn.obbetor.android.client.module.park.data.response;

import cn.obbetor.android.client.common.ResultCode;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MsgResponse implements Serializable, ResultCode {

    @SerializedName("code")
    public int    code;

    @SerializedName("msg")
    public String msg;

}
