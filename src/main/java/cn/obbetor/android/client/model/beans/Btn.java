package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A dialog button: its text (value) and what it does. */
public class Btn implements Serializable {
    @SerializedName("value")
    public String value;
    @SerializedName("action")
    public String action;
    @SerializedName("url")
    public String url;
}
