/*
 * An ad message decoded by Gson, which can also be built in code from an id, a title and an event
 * type. Fields that the constructor does not set stay null.
 */
package cn.obbetor.android.client.ad.model;

import cn.obbetor.android.client.model.beans.homeViews.UiView;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 广告消息
 */
public class AdMessage implements Serializable {

    /**
     * 消息ID
     */
    @SerializedName("id")
    public int id;

    /**
     * 消息标题
     */
    @SerializedName("title")
    public String title;

    /**
     * 消息来源
     */
    @SerializedName("source")
    public String source;

    /**
     * 提醒内容
     */
    @SerializedName("alert")
    public String alert;

    @SerializedName("channel")
    public String channel;

    /**
     * 业务ID
     */
    @SerializedName("business_id")
    public String businessId;

    /**
     * 事件类型
     */
    @SerializedName("event_type")
    public String eventType;


    @SerializedName("ui_views")
    public UiView uiViews;

    public AdMessage(int id, String title, String eventType) {
        this.id = id;
        this.title = title;
        this.eventType = eventType;
    }
}
