package cn.obbetor.android.client.model.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The texts of the order button an estimate asks for. */
public class SubmitBtnModel implements Serializable {
    @SerializedName("title")
    public String title;
    @SerializedName("sub_title")
    public String subTitle;
}
