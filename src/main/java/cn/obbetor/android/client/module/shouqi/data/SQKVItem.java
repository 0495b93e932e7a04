package cn.obbetor.android.client.module.shouqi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A name/value row of a fee list, with an optional text color (hex without "#"). */
public class SQKVItem implements Serializable {
    @SerializedName("key")
    public String key;
    @SerializedName("value")
    public String value;
    @SerializedName("color")
    public String color;
}
