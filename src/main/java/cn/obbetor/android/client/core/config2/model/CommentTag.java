package cn.obbetor.android.client.core.config2.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A tag a customer can give a driver. */
public class CommentTag implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("text")
    public String text;

    public CommentTag() {
    }

    public CommentTag(int index, String text) {
        this.name = String.valueOf(index);
        this.text = text;
    }
}
