package cn.obbetor.android.client.module.payresult;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Pay state of an order: 2 paid, 1 queued, anything else failed. */
public class PayStatusResponse implements Serializable {
    @SerializedName("status")
    public int status;
}
