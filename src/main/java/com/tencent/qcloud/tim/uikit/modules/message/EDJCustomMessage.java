/*
 * Gson target for a custom IM message payload: a title, content, and a link text with its target,
 * plus a type number that the UI can compare with CUSTOM_TYPE_SYSTEM.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import com.google.gson.annotations.SerializedName;

/**
 * 解析IM 自定义消息json串
 */

public class EDJCustomMessage {

    public static final int CUSTOM_TYPE_SYSTEM = 1;

    /**
     * 业务ID
     *
     */
    String businessID = "text_link";
    /**
     * 版本
     *
     */
    int version = 0;
    /**
     * 自定义类型，比如1是系统消息。自定义cell类型
     */
    @SerializedName("messageType")
    public int cusMsgType;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("linkTarget")
    public String linkTarget;
    @SerializedName("linkText")
    public String linkText;

    /**
     * businessID and version have no SerializedName, so Gson matches them by field name. When the
     * JSON lacks those keys, the initial values text_link and 0 stay in place.
     */
    public String getBusinessID() {
        return businessID;
    }

    public String getContent() {
        return content;
    }

    public int getCusMsgType() {
        return cusMsgType;
    }

    public String getLinkTarget() {
        return linkTarget;
    }

    public String getLinkText() {
        return linkText;
    }

    public String getTitle() {
        return title;
    }

    public int getVersion() {
        return version;
    }
}
