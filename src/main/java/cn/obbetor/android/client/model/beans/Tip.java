package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A linked term shown in a notice: its name and page. */
public class Tip implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("url")
    public String url;
}
