package cn.obbetor.android.client.module.payresult;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** JD Pay's answer; payStatus "JDP_PAY_SUCCESS" when paid. */
public class JdPayResponse implements Serializable {
    @SerializedName("payStatus")
    public String payStatus;
    @SerializedName("errorCode")
    public String errorCode;
}
