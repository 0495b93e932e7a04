package cn.obbetor.android.client.module.safecenter.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The dialog asking leave to record trip audio: title, paragraphs and a link to the terms. */
public class VoiceInfo implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public List<Item> content;
    @SerializedName("link_text")
    public String linkText;
    @SerializedName("link_url")
    public String linkURL;

    /** One paragraph: a heading and its text. */
    public static class Item implements Serializable {
        @SerializedName("title")
        public String title;
        @SerializedName("content")
        public String content;
    }
}
