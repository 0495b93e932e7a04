package cn.obbetor.android.client.data.model.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A pay notice (HTML); type 1 Alipay, 2 WeChat, 3 UnionPay. */
public class NoticeItem implements Serializable {
    @SerializedName("type")
    public int type;
    @SerializedName("text")
    public String text;
}
