/*
 * Gson-mapped title block of a home module: a title, an alert text and the tab configs read from
 * config_data.
 */
package cn.obbetor.android.client.model.beans.homeViews;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 首页模块标题
 */
public class HomeTitleItem implements Serializable{

    @SerializedName("title")
    public String title;
    @SerializedName("alert")
    public String alert;

    /**
     * Stays null when config_data is absent from the JSON.
     */
    @SerializedName("config_data")
    public List<HomeTabDetailConfig> configData;


}
