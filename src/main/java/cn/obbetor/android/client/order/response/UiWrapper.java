/*
 * Wraps the NoticeBundle read from the ui key.
 */
package cn.obbetor.android.client.order.response;

import com.google.gson.annotations.SerializedName;

public class UiWrapper {

    @SerializedName("ui")
    public NoticeBundle uiConfig;
}
