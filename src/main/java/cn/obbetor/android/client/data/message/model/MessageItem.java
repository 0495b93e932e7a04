/*
 * Holds one message-center entry as Gson fills it from the keys named in each SerializedName.
 */
package cn.obbetor.android.client.data.message.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A message of the message center (c.message.list). */
public class MessageItem implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public int type;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("url")
    public String url;
    /** 0 unread, 1 read. */
    @SerializedName("read_status")
    public int readStatus;
    /** Seconds. */
    @SerializedName("time")
    public long time;
    @SerializedName("act_id")
    public String actId;
    /**
     * Transient, so neither Java serialization nor Gson's default settings carry it; it lives only
     * in memory.
     */
    public transient boolean selected;
}
