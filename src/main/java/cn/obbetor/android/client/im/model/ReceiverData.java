package cn.obbetor.android.client.im.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A chat partner's display info (name, role). */
public class ReceiverData implements Serializable {
    @SerializedName("info")
    public String info;
}
