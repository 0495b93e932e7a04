package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One line of tips in a notice. */
public class Tip implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
}
