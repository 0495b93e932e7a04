package cn.obbetor.android.client.order.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The answer of c.progress_order.dispatch: what to tell while a new driver is sought. */
public class PollDispatchInfo implements Serializable {
    @SerializedName("order_dispatch_title")
    public String orderDispatchTitle;
    @SerializedName("order_dispatch_desc")
    public String orderDispatchDesc;
}
