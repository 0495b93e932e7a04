package cn.obbetor.android.client.model.beans.homeViews;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** One view of the order panel layout: its type, row (level), order in the row, and width in percent. */
public class ViewItem implements Serializable {
    @SerializedName("type")
    public String type;
    @SerializedName("node_type")
    public String nodeType;
    @SerializedName("level")
    public int level;
    @SerializedName("sort")
    public int sort;
    @SerializedName("width_scaling")
    public int widthScaling = 100;
    @SerializedName("hint")
    public String hint;
    @SerializedName("text")
    public String text;
}
