package cn.obbetor.android.client.ad.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A Gson model for one ad picture with its click target, event type and tag. The selected flag
 * starts as false for each new item.
 */
public class AdPicItem implements Serializable {
    /**
     * 图片地址
     */
    @SerializedName("pic_url")
    public String picUrl;

    /**
     * 图片点击跳转的地址
     */
    @SerializedName("act_url")
    public String actUrl;

    @SerializedName("event_type")
    public String eventType;

    /**
     * 标签
     */
    @SerializedName("tag")
    public String tag;


    /**
     * 是否被选中
     */
    public boolean selected = false;
}
