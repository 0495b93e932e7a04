package cn.obbetor.android.client.entity;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The layout config of an order panel page: its type and the views as sent. */
public class PageConfigResponse implements Serializable {
    @SerializedName("page_type")
    public String pageType;
    @SerializedName("views")
    public transient JsonObject views;
}
