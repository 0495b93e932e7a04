/*
 * Common envelope for API replies: a message plus a numeric result code.
 */
package cn.obbetor.android.client.module.shouqi.api.response;

import cn.obbetor.android.client.common.ResultCode;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse implements Serializable, ResultCode {

    @SerializedName("message")
    public String message;

    /**
     * 返回码，0 表示成功
     */
    @SerializedName("code")
    public int code = -1024;

    /**
     * A reply whose JSON lacks "code" keeps the initial -1024 and reports false. Subclasses may
     * replace this test.
     */
    public boolean isSuccess() {
        return this.code == 0;
    }
}
