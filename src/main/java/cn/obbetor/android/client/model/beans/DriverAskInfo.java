package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A wish for the driver offered on the order panel. */
public class DriverAskInfo implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    @SerializedName("button_text")
    public String buttonText;
    @SerializedName("tag")
    public String tag;
}
