package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A dialog the server asks to show: title, text, one or two buttons and extra data. */
public class Notice implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("url")
    public String url;
    @SerializedName("btn_left")
    public Btn btnLeft;
    @SerializedName("btn_right")
    public Btn btnRight;
    @SerializedName("extra")
    public Extra extra;
}
