package cn.obbetor.android.client.order.model;

import com.google.gson.annotations.SerializedName;

/**
 * 禁止返回及禁止关闭设置
 */
public class ForbidSettings {


    /**
     * 禁止返回，默认为0
     */
    @SerializedName("forbidback")
    public int forbidBack = 0;

    /**
     * 禁止关闭，默认为0
     */
    @SerializedName("forbidclose")
    public int forbidClose = 0;

}
