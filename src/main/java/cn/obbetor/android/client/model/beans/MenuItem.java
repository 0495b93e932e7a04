/*
 * Serializable, Gson-mapped menu entry holding a type, display name, index, tip, icon and
 * click-through URL. The only constructor sets all six fields at once.
 */
package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MenuItem implements Serializable {

    @SerializedName("type")
    public String type;// 功能类别
    @SerializedName("name")
    public String name;// 功能名称
    @SerializedName("index")
    public int index;// 功能索引
    @SerializedName("tip")
    public String tip;// 功能提示
    @SerializedName("icon")
    public String icon;//图标
    @SerializedName("url")
    public String url;//点击跳转链接

    /**
     * Stores each argument as given, without any checks; null strings are kept as null.
     */
    public MenuItem(String type, String name, int index, String tip, String icon, String url) {
        this.type = type;
        this.name = name;
        this.index = index;
        this.tip = tip;
        this.icon = icon;
        this.url = url;
    }
}
