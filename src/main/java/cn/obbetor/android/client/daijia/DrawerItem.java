/*
 * Gson-mapped model of one drawer card; each JSON key is named in its SerializedName annotation,
 * and fields left out of the response stay null or 0.
 */
package cn.obbetor.android.client.daijia;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One recommendation card of the home drawer. */
public class DrawerItem implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public int type;
    @SerializedName("title")
    public String title;
    @SerializedName("sub_title")
    public String subTitle;
    @SerializedName("image")
    public String image;
    @SerializedName("button_text")
    public String buttonText;
    /** "1" for an order-flow card. */
    @SerializedName("type_code")
    public String typeCode;
    /**
     * Transient, so Gson skips it and Java serialization drops it; it stays 0 until code sets it.
     */
    public transient int viewType;
    @SerializedName("url")
    public String url;
}
