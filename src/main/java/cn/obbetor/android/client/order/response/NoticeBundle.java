/*
 * Groups two Notice objects read from the popup and redirect keys; either is null when its key is
 * absent.
 */
package cn.obbetor.android.client.order.response;

import cn.obbetor.android.client.model.beans.Notice;

import com.google.gson.annotations.SerializedName;

public class NoticeBundle {
    /**
     * 弹窗
     */
    @SerializedName("popup")
    public Notice popup;

    /**
     * 跳转
     */
    @SerializedName("redirect")
    public Notice redirect;
}
