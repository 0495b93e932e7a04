package cn.obbetor.android.client.api.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Root of an answer: {"code":0,"message":"..."}; subclasses add their fields. */
public class BaseActivityInfo implements Serializable {
    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    public boolean isSuccess() {
        return code == 0;
    }
}
